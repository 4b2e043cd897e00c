/*
 * A TILicenseException subtype whose three constructors forward unchanged to the parent. The
 * message-and-cause form sets neither an error code nor an action.
 */
package com.ti.et.smartview.license.exceptions;

import com.ti.et.smartview.license.errors.ErrorCodeInterface;
import com.ti.et.smartview.license.errors.LicenseErrorAction;

public class ReleaseException extends TILicenseException {

    public ReleaseException(String message, Throwable cause) {
        super(message, cause);
    }

    public ReleaseException(ErrorCodeInterface errorCode, String errorMessage, LicenseErrorAction errorAction) {
        super(errorCode, errorMessage, errorAction);
    }

    public ReleaseException(ErrorCodeInterface errorCode, String errorMessage, LicenseErrorAction errorAction, Throwable cause) {
        super(errorCode, errorMessage, errorAction, cause);
    }

}
