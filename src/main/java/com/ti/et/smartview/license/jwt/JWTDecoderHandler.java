package com.ti.et.smartview.license.jwt;

import com.ti.et.smartview.license.exceptions.TIJWTDecoderException;
import com.ti.et.smartview.license.model.PKData;

import java.util.Map;

public interface JWTDecoderHandler {

    /**
     * Claim key that decodeToken adds, set to true, when the token failed its expiry check but its
     * claims were still returned.
     */
    String OFFLINE_EXPIRATION = "offExp";

    /**
     * Initialize the JWT Handler
     * @param pkData - Public Key Data
     * @return boolean value - true if succeeded. Otherwise, false
     */
    boolean initializeVerification(PKData pkData);

    /**
     * Decode JWT Token
     * @param jwtToken - JWT Token
     * @return - parsed values
     */
    Map<String, Object> decodeToken(String jwtToken) throws TIJWTDecoderException;
}
