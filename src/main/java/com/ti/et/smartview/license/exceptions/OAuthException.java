/*
 * A TILicenseException subtype that forwards to the parent constructors. Its typed forms accept
 * only LicenseErrorCode constants, not any ErrorCodeInterface.
 */
package com.ti.et.smartview.license.exceptions;

import com.ti.et.smartview.license.errors.LicenseErrorAction;
import com.ti.et.smartview.license.errors.LicenseErrorCode;

public class OAuthException extends TILicenseException {

    public OAuthException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * The key is wrapped in an EntitlementErrorCode, but the error type stays TI_ERROR.
     */
    public OAuthException(String errorKey, String errorMessage, LicenseErrorAction errorAction) {
        super(errorKey, errorMessage, errorAction);
    }

    public OAuthException(LicenseErrorCode errorCode, String errorMessage, LicenseErrorAction errorAction) {
        super(errorCode, errorMessage, errorAction);
    }

    public OAuthException(LicenseErrorCode errorCode, String errorMessage, LicenseErrorAction errorAction, Throwable cause) {
        super(errorCode, errorMessage, errorAction, cause);
    }

}
