/*
 * A TILicenseException subtype whose constructors pass their arguments straight to the matching
 * parent constructor. The message-and-cause form leaves the error code and the action null.
 */
package com.ti.et.smartview.license.exceptions;

import com.ti.et.smartview.license.errors.ErrorCodeInterface;
import com.ti.et.smartview.license.errors.LicenseErrorAction;

public class AuthException extends TILicenseException {

    public AuthException(String message, Throwable cause) {
        super(message, cause);
    }

    public AuthException(ErrorCodeInterface errorCode, String errorMessage, LicenseErrorAction errorAction) {
        super(errorCode, errorMessage, errorAction);
    }

    public AuthException(ErrorCodeInterface errorCode, String errorMessage, LicenseErrorAction errorAction, Throwable cause) {
        super(errorCode, errorMessage, errorAction, cause);
    }

}
