/*
 * Verifies RS256-signed JWTs against one RSA public key and returns their claims as a plain map.
 * initializeVerification rebuilds the public key from the base64url modulus and exponent in a
 * PKData, wraps it in a key provider and builds a verifier from it. decodeToken needs that
 * verifier and returns null until it exists. The verifier lives in an instance field and is built
 * once, so later initializations do nothing. Tokens that fail only on expiry are still decoded,
 * and their result carries the offline-expiration key so callers can tell them apart.
 */
package com.ti.et.smartview.license.jwt;

import com.auth0.jwt.JWT;
import com.auth0.jwt.JWTVerifier;
import com.auth0.jwt.algorithms.Algorithm;
import com.auth0.jwt.exceptions.AlgorithmMismatchException;
import com.auth0.jwt.exceptions.InvalidClaimException;
import com.auth0.jwt.exceptions.JWTVerificationException;
import com.auth0.jwt.exceptions.SignatureVerificationException;
import com.auth0.jwt.exceptions.TokenExpiredException;
import com.auth0.jwt.interfaces.Claim;
import com.auth0.jwt.interfaces.Clock;
import com.auth0.jwt.interfaces.DecodedJWT;
import com.auth0.jwt.interfaces.RSAKeyProvider;
import com.ti.et.smartview.license.exceptions.TIJWTDecoderException;
import com.ti.et.smartview.license.model.PKData;
import com.ti.et.smartview.license.utils.TILicenseLogger;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPublicKeySpec;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

public class JWTDecoderImplementation implements JWTDecoderHandler {

    private static final String TAG = JWTDecoderImplementation.class.getName();

    /**
     * Null until initializeVerification succeeds; decodeToken checks it before verifying anything.
     */
    private JWTVerifier verifier;
    /**
     * Optional time source; when set, the verifier uses it instead of the system clock to judge
     * exp.
     */
    private Clock clock;

    public JWTDecoderImplementation() {

    }

    public JWTDecoderImplementation(Clock clock) {
        this.clock = clock;
    }

    /**
     * Build a Public Key Object using the parameters provides.
     * @param publicKeyData - PK Data required
     * @return RSA Public Key
     */
    private static RSAPublicKey buildPublicKey(PKData publicKeyData) {
        KeyFactory kf;
        RSAPublicKey value;

        try {
            kf = KeyFactory.getInstance("RSA");
            value = null;
        } catch (NoSuchAlgorithmException e) {
            TILicenseLogger.logDetail(TAG, "Unexpected Error: " + e.getMessage());
            return null;
        }

        try {

            // Signum 1 reads the decoded bytes as an unsigned big-endian number, so a set high bit
            // does not make the value negative; e.g. the bytes 01 00 01 give an exponent of 65537.
            BigInteger exponent = new BigInteger(1, Base64.getUrlDecoder().decode(publicKeyData.getExponent()));
            BigInteger modulus = new BigInteger(1, Base64.getUrlDecoder().decode(publicKeyData.getModulus()));
            RSAPublicKeySpec ks = new RSAPublicKeySpec(modulus, exponent);
            value = (RSAPublicKey) kf.generatePublic(ks);

        } catch (InvalidKeySpecException | IllegalArgumentException e) {
            // Malformed base64 or a rejected key spec leaves value null, which
            // initializeVerification treats as failure.
            TILicenseLogger.logDetail(TAG, "Unexpected Configuration: " + e.getMessage());
        }
        return value;
    }

    /**
     * Initialize the JWT Handler
     * @param pkData - Public Key Data
     * @return boolean value - true if succeeded. Otherwise, false
     */
    @Override
    public boolean initializeVerification(PKData pkData) {

        // A verifier built earlier is kept even if pkData now differs, so the first successful key
        // stays in use for the life of this object.
        if (verifier != null) {
            TILicenseLogger.logDetail(TAG, "Decode Already Initialized");
            return true;
        }

        if (pkData == null) {
            TILicenseLogger.logDetail(TAG, "Invalid Data");
            return false;
        }

        RSAPublicKey pk;
        if ((pk = buildPublicKey(pkData)) == null) return false;
        // Used only to verify: every key id maps to the same public key, and the private-key
        // methods return null because this class never signs.
        RSAKeyProvider provider = new RSAKeyProvider() {
            private final RSAPublicKey publicKey = pk;

            @Override
            public RSAPublicKey getPublicKeyById(String kid) {
                return publicKey;
            }

            @Override
            public RSAPrivateKey getPrivateKey() {
                return null;
            }

            @Override
            public String getPrivateKeyId() {
                return null;
            }
        };

        try {

            Algorithm algorithm = Algorithm.RSA256(provider);
            // Issued-at is not checked, and expiry gets 900 seconds of leeway, so a token counts
            // as expired only 15 minutes after its exp time. The cast to BaseVerification gives
            // access to build(Clock).
            JWTVerifier.BaseVerification baseVerification = (JWTVerifier.BaseVerification) JWT.require(algorithm)
                    .ignoreIssuedAt()
                    .acceptExpiresAt(900);

            if (clock != null) {
                TILicenseLogger.logDetail(TAG, "Adding clock");
                verifier = baseVerification.build(clock);
            } else {
                verifier = baseVerification.build();
            }

        } catch (IllegalArgumentException e) {
            // Leaves verifier null, so a later call can try again.
            TILicenseLogger.logDetail(TAG, "Unexpected Decoded Init Error: " + e.getMessage());
            return false;
        }
        TILicenseLogger.logDetail(TAG, "Decode Initialized");
        return true;
    }

    /**
     * Decode JWT Token
     * @param jwtToken - JWT Token
     * @return - parsed values
     */
    @Override
    public Map<String, Object> decodeToken(String jwtToken) throws TIJWTDecoderException {

        TILicenseLogger.logDetail(TAG, "Decoding Information");

        boolean isSessionExpired = false;
        DecodedJWT jwt;
        Map<String, Object> decodedValues;

        // Returns null rather than throwing when there is no verifier or no token, so callers must
        // handle both a null map and an exception.
        if (verifier == null || jwtToken == null || jwtToken.isEmpty()) {
            TILicenseLogger.logDetail(TAG, "Unable to Decode information");
            return null;
        }

        try {

            TILicenseLogger.logDetail(TAG, "Verify Information");
            jwt = verifier.verify(jwtToken);

        } catch (AlgorithmMismatchException | InvalidClaimException e) {
            TILicenseLogger.logError(TAG, "Unexpected Token");
            throw new TIJWTDecoderException("Decode Exception", e);
        } catch (SignatureVerificationException e) {
            TILicenseLogger.logError(TAG, "Invalid Token");
            throw new TIJWTDecoderException("Decode Exception", e);
        } catch (TokenExpiredException e) {
            TILicenseLogger.logError(TAG, "Session Expired");
            TILicenseLogger.logDetail(TAG, e.getMessage());
            isSessionExpired = true;
            // The expired token is decoded without verification so its claims can still be
            // returned, and isSessionExpired records that this happened.
            jwt = JWT.decode(jwtToken);
        } catch (JWTVerificationException e) {
            TILicenseLogger.logError(TAG, "Decode Token Error");
            throw new TIJWTDecoderException("Decode Exception", e);
        }

        TILicenseLogger.logInfo(TAG, "Completed Decoding Information");
        // get claims
        Map<String, Claim> claims = jwt.getClaims();
        // return parsed values
        decodedValues = new LinkedHashMap<>();
        // as(Object.class) turns each claim into a plain Java object, and the LinkedHashMap keeps
        // the iteration order of the claim map.
        claims.keySet().forEach(claim -> {
            TILicenseLogger.logDetail(TAG, claim + ": " + claims.get(claim).as(Object.class));
            decodedValues.put(claim, claims.get(claim).as(Object.class));
        });
        // Added after the claims, so it replaces any claim of the same name; for unexpired tokens
        // the key is absent rather than false.
        if (isSessionExpired) decodedValues.put(OFFLINE_EXPIRATION, true);
        return decodedValues;
    }
}
