/*
 * Holds a public key's kty, kid, exponent and modulus as strings copied from a PublicKeyResponse,
 * and writes them out as key=value lines. LicenseStoreData keeps the current instance.
 */
package com.ti.et.smartview.license.model;

import com.ti.et.smartview.license.jwt.PublicKeyResponse;

public class PKData {

    private String kid;
    private String exponent;
    private String kty;
    private String modulus;

    public PKData() {
        // Empty constructor.
    }

    public PKData(PublicKeyResponse publicKeyResponse) {
        this.kty = publicKeyResponse.getKty();
        this.kid = publicKeyResponse.getKid();
        this.exponent = publicKeyResponse.getExponent();
        this.modulus = publicKeyResponse.getModulus();
    }

    protected final void setKty(String kty) {
        this.kty = kty;
    }

    protected final void setExponent(String exponent) {
        this.exponent = exponent;
    }

    protected final void setKid(String kid) {
        this.kid = kid;
    }

    protected final void setModulus(String modulus) {
        this.modulus = modulus;
    }

    public String getKty() {
        return kty;
    }

    public String getExponent() {
        return exponent;
    }

    public String getKid() {
        return kid;
    }

    public String getModulus() {
        return modulus;
    }

    /**
     * Each of these concat calls throws NullPointerException when its field is null, so all four
     * fields must be set before getPKPropertiesString is called.
     */
    public String getKtyKeyValue() {
        return "kty=".concat(kty);
    }

    public String getExponentKeyValue() {
        return "e=".concat(exponent);
    }

    public String getKidKeyValue() {
        return "kid=".concat(kid);
    }

    public String getModulusKeyValue() {
        return "n=".concat(modulus);
    }

    /**
     * Produces four lines joined by \n in the order kty, e, kid, n, with no trailing newline. The
     * exponent and modulus use the short keys e and n.
     */
    public String getPKPropertiesString() {
        StringBuffer pkString = new StringBuffer();
        pkString.append(getKtyKeyValue());
        pkString.append("\n").append(getExponentKeyValue());
        pkString.append("\n").append(getKidKeyValue());
        pkString.append("\n").append(getModulusKeyValue());
        return pkString.toString();
    }

}
