/*
 * Holds the claims of one decoded license token. initialize copies the iss, jti, ibb, ibe, exp,
 * iat and rfr claims and the raw token into LicenseData, and keeps the lic value, the hw
 * fingerprint and the product feature flag in this class. validateLicense hands off to
 * LicenseValidator: the one-argument form checks only the fields, and the Instant form also checks
 * the ibb–ibe window.
 */
package com.ti.et.smartview.license.consumption;

import com.ti.et.smartview.license.config.LicenseConfig;
import com.ti.et.smartview.license.config.hw.HardwareID;
import com.ti.et.smartview.license.json.TIJsonObject;
import com.ti.et.smartview.license.model.LicenseData;

import java.time.Instant;

public class LicenseResponse extends LicenseData {
    private String license;
    private String hwId;
    private boolean featureEnabled;

    /**
     * Must run before any getter is used. The time claims are read through getJsonIntValueByKey.
     * The feature flag is read from the claim named after the current product, so
     * LicenseConfig.setProduct must have been called first.
     */
    public void initialize(TIJsonObject initialLicense) {
        super.setISS(initialLicense.getJsonStringValueByKey("iss"));
        super.setJTI(initialLicense.getJsonStringValueByKey("jti"));
        super.setIBB(initialLicense.getJsonIntValueByKey("ibb"));
        super.setIBE(initialLicense.getJsonIntValueByKey("ibe"));
        super.setEXP(initialLicense.getJsonIntValueByKey("exp"));
        super.setIAT(initialLicense.getJsonIntValueByKey("iat"));
        super.setRFR(initialLicense.getJsonIntValueByKey("rfr"));
        super.setOriginalResponse(initialLicense.getRestResponse());

        this.license = initialLicense.getJsonStringValueByKey("lic");
        this.hwId = initialLicense.getJsonStringValueByKey("hw");
        this.featureEnabled = initialLicense.getJsonBooleanValueByKey(LicenseConfig.getInstance().getFeatureName());
    }

    @Override
    public String getISS() {
        return super.getISS();
    }

    @Override
    public long getIBB() {
        return super.getIBB();
    }

    @Override
    public long getEXP() {
        return super.getEXP();
    }

    @Override
    public long getIAT() {
        return super.getIAT();
    }

    @Override
    public long getIBE() {
        return super.getIBE();
    }

    @Override
    public String getJTI() {
        return super.getJTI();
    }

    @Override
    public long getRFR() {
        return super.getRFR();
    }

    public String getLicenseRestResponse() {
        return super.getOriginalResponse();
    }

    public String getLic() {
        return this.license;
    }

    public String getHw() {
        return this.hwId;
    }

    /**
     * Returns the feature-enabled flag, not a name. LicenseValidator rejects the license when this
     * is false.
     */
    public boolean getFeatureName() {
        return this.featureEnabled;
    }

    public boolean validateLicense(HardwareID handle) {
        return LicenseValidator.validateLicenseInformation(this, handle);
    }

    /**
     * Also requires now to fall inside [ibb, ibe], inclusive at both ends; a null now fails.
     */
    public boolean validateLicense(HardwareID hardwareHandle, Instant now) {
        return LicenseValidator.validateLicenseContinueSession(this, hardwareHandle, now);
    }
}
