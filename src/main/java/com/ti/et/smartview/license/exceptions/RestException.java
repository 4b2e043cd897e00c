/*
 * A TILicenseException subtype that exposes most of the parent constructors, with the action
 * either given or left out. The string-key forms resolve the key through EntitlementErrorCode, and
 * they keep the error type TI_ERROR.
 */
package com.ti.et.smartview.license.exceptions;

import com.ti.et.smartview.license.errors.ErrorCodeInterface;
import com.ti.et.smartview.license.errors.LicenseErrorAction;

public class RestException extends TILicenseException {

    public RestException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * No action is given, so getErrorAction returns null until setErrorAction is called.
     */
    public RestException(ErrorCodeInterface errorCode, String errorMessage) {
        super(errorCode, errorMessage);
    }

    public RestException(ErrorCodeInterface errorCode, String errorMessage, Throwable cause) {
        super(errorCode, errorMessage, cause);
    }

    public RestException(ErrorCodeInterface errorCode, String errorMessage, LicenseErrorAction errorAction) {
        super(errorCode, errorMessage, errorAction);
    }

    public RestException(ErrorCodeInterface errorCode, String errorMessage, LicenseErrorAction errorAction, Throwable cause) {
        super(errorCode, errorMessage, errorAction, cause);
    }

    /**
     * For example, "licenseExpired" gives a code whose getError is "V205". The action stays null.
     */
    public RestException(String errorKey, String errorMessage) {
        super(errorKey, errorMessage);
    }

    public RestException(String errorKey, String errorMessage, LicenseErrorAction errorAction) {
        super(errorKey, errorMessage, errorAction);
    }
}
