/*
 * Builds a display record for one error from an ErrorCodeInterface and an action. The constructor
 * computes every field once from the code, the shared resource bundle and the configured locale.
 * After that the getters only return the stored values.
 */
package com.ti.et.smartview.license.errors;

import com.ti.et.smartview.license.config.LicenseConfig;
import com.ti.et.smartview.license.config.TILicenseResourceBundle;

import java.text.MessageFormat;

public class TILicenseError {

    private String errorCode;
    private String errorCodeText;
    private String errorDescription;
    private String errorWebLink;
    private LicenseErrorAction errorAction;

    public TILicenseError(ErrorCodeInterface eci, LicenseErrorAction errorAction) {
        this.errorCode = eci.getError();
        // Joins the code with toString. EntitlementErrorCode("licenseExpired") gives "V205:
        // licenseExpired", and LicenseErrorCode.TI_NetworkFailure gives "ET101:
        // TI_NetworkFailure".
        this.errorCodeText = eci.getError() + ": " + eci.toString();
        // The message key from the code, such as "SAAS05", selects the description text.
        this.errorDescription = TILicenseResourceBundle.BUNDLE.getString(eci.getErrorCodeMessage());
        // MessageFormat fills placeholder {0} with the license locale and {1} with the error code.
        this.errorWebLink =
                MessageFormat.format(TILicenseResourceBundle.BUNDLE.getString("error.code.url"),
                        LicenseConfig.getInstance().getLicenseLocale(), eci.getError());
        this.errorAction = errorAction;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorCodeText() {
        return errorCodeText;
    }

    public String getErrorDescription() {
        return errorDescription;
    }

    public String getErrorWebLink() {
        return errorWebLink;
    }

    public LicenseErrorAction getErrorAction() {
        return errorAction;
    }

    @Override
    public String toString() {
        // Needs a non-null errorAction, because its toString is called here.
        return "Error Code: " + this.errorCodeText + "\n Error Description: " + this.errorDescription
                + "\n Error Web Link: " + this.errorWebLink + "\n Error Type: "
                + this.errorAction.toString();
    }
}
