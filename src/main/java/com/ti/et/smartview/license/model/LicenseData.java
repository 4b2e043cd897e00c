/*
 * Holds the fields copied from a LicenseResponse together with its raw response text. It also
 * holds an offSessExp flag, which is not filled from the response and starts false. offSessExp has
 * the only public setter; the other setters are protected final. EntitlementInformation reads the
 * numeric fields to build its display values.
 */
package com.ti.et.smartview.license.model;

import com.ti.et.smartview.license.consumption.LicenseResponse;

public class LicenseData {

    public static final String LICENSE_TOKEN_TAG = "license_token";

    private long ibe;
    private long ibb;
    private long exp;
    private long iat;
    private String jti;
    private long rfr;
    private String iss;
    private String originalResponse;

    private boolean offSessExp;

    public LicenseData() {
        // Empty constructor.
    }

    public LicenseData(LicenseResponse licenseResponse) {
        this.ibe = licenseResponse.getIBE();
        this.ibb = licenseResponse.getIBB();
        this.exp = licenseResponse.getEXP();
        this.iat = licenseResponse.getIAT();
        this.jti = licenseResponse.getJTI();
        this.rfr = licenseResponse.getRFR();
        this.iss = licenseResponse.getISS();
        this.originalResponse = licenseResponse.getLicenseRestResponse();
    }

    public long getIBE() {
        return ibe;
    }

    public long getIBB() {
        return ibb;
    }

    public long getEXP() {
        return exp;
    }

    public long getIAT() {
        return iat;
    }

    public String getJTI() {
        return jti;
    }

    public long getRFR() {
        return rfr;
    }

    public String getISS() {
        return iss;
    }

    public String getOriginalResponse() {
        return originalResponse;
    }

    public boolean isOffSessExp() {
		return offSessExp;
	}

    public void setOffSessExp(boolean offSessExp) {
		this.offSessExp = offSessExp;
	}

	protected final void setIBE(long ibe) {
        this.ibe = ibe;
    }

    protected final void setIBB(long ibb) {
        this.ibb = ibb;
    }

    protected final void setEXP(long exp) {
        this.exp = exp;
    }

    protected final void setIAT(long iat) {
        this.iat = iat;
    }

    protected final void setJTI(String jti) {
        this.jti = jti;
    }

    protected final void setISS(String iss) {
        this.iss = iss;
    }

    protected final void setRFR(long rfr) {
        this.rfr = rfr;
    }

    protected final void setOriginalResponse(String originalResponse) {
        this.originalResponse = originalResponse;
    }

    /**
     * Yields license_token= followed by the raw response, for writing as a property line. concat
     * throws NullPointerException when originalResponse is null.
     */
    public String getOriginalResponseAsProperty() {
        return (LICENSE_TOKEN_TAG + "=").concat(originalResponse);
    }

    /**
     * Returns RFR minus IAT when RFR is later, else 0. For example, RFR 1300 and IAT 1000 give
     * 300. EntitlementInformation makes the same comparison but reports minutes, and -1 instead of
     * 0.
     */
    public long getRefreshPeriod() {
    	long result = 0L;
    	if (rfr > iat) {
    		result = rfr - iat;
    	}
		return result;
    }
    
}
