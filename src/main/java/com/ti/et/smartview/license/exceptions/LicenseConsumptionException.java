/*
 * A TILicenseException subtype that forwards to the parent constructors. It adds a string-key form
 * that marks the error as an entitlement error.
 */
package com.ti.et.smartview.license.exceptions;

import com.ti.et.smartview.license.errors.ErrorCodeInterface;
import com.ti.et.smartview.license.errors.LicenseErrorAction;

public class LicenseConsumptionException extends TILicenseException {

    public LicenseConsumptionException(String message, Throwable cause) {
        super(message, cause);
    }

    public LicenseConsumptionException(ErrorCodeInterface errorCode, String errorMessage, LicenseErrorAction errorAction) {
        super(errorCode, errorMessage, errorAction);
    }

    public LicenseConsumptionException(ErrorCodeInterface errorCode, String errorMessage, LicenseErrorAction errorAction, Throwable cause) {
        super(errorCode, errorMessage, errorAction, cause);
    }

    /**
     * The key goes through EntitlementErrorCode, so an unknown key uses the default row. The only
     * difference from the plain string-key parent constructor is that the type is set to
     * ENTITLEMENT_ERROR.
     */
    public LicenseConsumptionException(String errorKey, String errorMessage, LicenseErrorAction errorAction) {
        super(errorKey, errorMessage, errorAction, LicenseErrorType.ENTITLEMENT_ERROR);
    }

}
