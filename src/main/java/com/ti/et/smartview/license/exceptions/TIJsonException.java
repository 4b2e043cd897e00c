/*
 * A TILicenseException subtype that forwards to the parent constructors and takes LicenseErrorCode
 * constants for its typed forms.
 */
package com.ti.et.smartview.license.exceptions;

import com.ti.et.smartview.license.errors.LicenseErrorAction;
import com.ti.et.smartview.license.errors.LicenseErrorCode;

public class TIJsonException extends TILicenseException {

    public TIJsonException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * This form sets the code and the cause but leaves the action null.
     */
    public TIJsonException(LicenseErrorCode errorCode, String errorMessage, Throwable cause) {
        super(errorCode, errorMessage, cause);
    }

    public TIJsonException(LicenseErrorCode errorCode, String errorMessage, LicenseErrorAction errorAction) {
        super(errorCode, errorMessage, errorAction);
    }

    public TIJsonException(LicenseErrorCode errorCode, String errorMessage, LicenseErrorAction errorAction, Throwable cause) {
        super(errorCode, errorMessage, errorAction, cause);
    }

}
