package com.ti.et.smartview.license.jwt;

import com.ti.et.smartview.license.json.TIJsonObject;
import com.ti.et.smartview.license.model.PKData;
import com.ti.et.smartview.license.storage.LicensePropertiesObject;

/**
 * Maps the standard JWK members kty, e, kid and n onto PKData.
 */
public class PublicKeyResponse extends PKData {

    /**
     * Initialize Public Key Response
     * @param jsonObject - TI Json Object
     */
    public void initialize(TIJsonObject jsonObject) {
        super.setKty(jsonObject.getJsonStringValueByKey("kty"));
        super.setExponent(jsonObject.getJsonStringValueByKey("e"));
        super.setKid(jsonObject.getJsonStringValueByKey("kid"));
        super.setModulus(jsonObject.getJsonStringValueByKey("n"));
    }

    /**
     * Initialize Public Key Response (from existed)
     * @param propertiesObject - Object which contains properties values
     */
    public void initialize(LicensePropertiesObject propertiesObject) {
        super.setKty(propertiesObject.getPropertyStringValueByKey("kty"));
        super.setExponent(propertiesObject.getPropertyStringValueByKey("e"));
        super.setKid(propertiesObject.getPropertyStringValueByKey("kid"));
        super.setModulus(propertiesObject.getPropertyStringValueByKey("n"));
    }

    /**
     * Validate if fetched data is valid
     */
    public boolean validatePK() {
        // Missing members read as "" from TIJsonObject, so the emptiness checks catch them. kty
        // must match "RSA" exactly, case included, and kid is not checked.
        return !super.getExponent().isEmpty()
                && !super.getModulus().isEmpty()
                && super.getKty().equals("RSA");
    }
}
