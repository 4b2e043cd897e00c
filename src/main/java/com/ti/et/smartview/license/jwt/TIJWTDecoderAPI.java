package com.ti.et.smartview.license.jwt;

import com.ti.et.smartview.license.exceptions.TIJWTDecoderException;
import com.ti.et.smartview.license.model.PKData;

import java.util.Map;

/**
 * Static facade over the JWTDecoderHandler set by init.
 */
public class TIJWTDecoderAPI {

    private static JWTDecoderHandler handler;

    /**
     * Initialize the Decoder implementation class
     * @param decoderHandler
     */
    public static void init(JWTDecoderHandler decoderHandler) {
        handler = decoderHandler;
    }

    /**
     * Initialize the JWT Handler
     * @param pkData - Public Key Data
     * @return boolean value - true if succeeded. Otherwise, false
     */
    public static boolean initializeVerification(PKData pkData) {
        boolean result = false;
        // Before init, setup reports false and decodeToken returns null instead of throwing.
        if (handler != null) result = handler.initializeVerification(pkData);
        return result;
    }

    /**
     * Decode JWT Token
     * @param jwtToken - JWT Token
     * @return - parsed values
     */
    public static Map<String, Object> decodeToken(String jwtToken) throws TIJWTDecoderException {

        Map<String, Object> result = null;
        if (handler != null) result = handler.decodeToken(jwtToken);
        return result;
    }

    /**
     * Value to indicate when the token is expired
     * @return key capable of identifying the offline expiration
     */
    public static String getOfflineExpirationKey() {
        // Callers test the decoded map for this key to detect a token that was accepted after
        // expiry.
        return JWTDecoderHandler.OFFLINE_EXPIRATION;
    }

}
