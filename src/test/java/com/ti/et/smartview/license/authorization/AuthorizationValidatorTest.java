/*
 * Tests two authorization rules with JUnit. First, an ID token is accepted only when its issuer,
 * audience, email and nonce fit the configured server, the client and the login that asked for it.
 * Second, a token refresh falls due one refresh period before the access token expires. The first
 * test builds a real login request so that there is a nonce to match; the second pairs token times
 * with licence times and probes one second either side of the boundary.
 */
package com.ti.et.smartview.license.authorization;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ti.et.smartview.license.authorization.request.AuthorizationRefreshRequest;
import com.ti.et.smartview.license.authorization.request.AuthorizationRequest;
import com.ti.et.smartview.license.config.LicenseConfig;
import com.ti.et.smartview.license.consumption.LicenseResponse;
import com.ti.et.smartview.license.json.TIJsonObject;
import com.ti.et.smartview.license.model.LicenseData;
import com.ti.et.smartview.license.model.LoginData;
import com.ti.et.smartview.license.oauth.request.OAuthLoginRequest;

import java.time.Instant;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

class AuthorizationValidatorTest {

    /**
     * Builds an IDToken holding only the four claims the check compares, so each case can change
     * one claim and keep the other three matching.
     */
    static IDToken idToken(String iss, String aud, String email, String nonce) {
        return new IDToken(new TIJsonObject(Map.of("iss", iss, "aud", aud, "email", email, "nonce", nonce)));
    }

    @Test
    void idTokenMustMatchServerClientAndLoginNonce() throws Exception {
        OAuthLoginRequest login = new OAuthLoginRequest();
        // The URL is generated before getNonce is read on the later line, and the accepted case
        // expects the check to compare against that same nonce.
        login.generateOAuthURL();
        AuthorizationRequest request = new AuthorizationRequest(new LoginData("code", login));
        AuthorizationResponse tokens = new AuthorizationResponse();
        tokens.initialize(new TIJsonObject(Map.of("access_token", "a", "refresh_token", "r", "expires_in", 3600, "issued_at", 1000)));
        // Issuer and audience come from the same LicenseConfig singleton the check reads, so the
        // accepted case holds for whatever environment is configured.
        String iss = LicenseConfig.getInstance().getEnvironmentURL();
        String aud = LicenseConfig.getInstance().getClientId();
        String nonce = login.getNonce();

        assertTrue(tokens.validateAuthorizationToken(request, idToken(iss, aud, "u@example.com", nonce)));
        // Each of the next four cases differs from the accepted one in a single claim: issuer,
        // audience, an empty email, then nonce.
        assertFalse(tokens.validateAuthorizationToken(request, idToken("http://other.example", aud, "u@example.com", nonce)));
        assertFalse(tokens.validateAuthorizationToken(request, idToken(iss, "other-client", "u@example.com", nonce)));
        assertFalse(tokens.validateAuthorizationToken(request, idToken(iss, aud, "", nonce)));
        assertFalse(tokens.validateAuthorizationToken(request, idToken(iss, aud, "u@example.com", "other-nonce")));
        // A refresh carries no nonce to compare.
        assertTrue(tokens.validateAuthorizationToken(new AuthorizationRefreshRequest(tokens), idToken(iss, aud, "u@example.com", "")));
    }

    @Test
    void tokenRefreshIsDueOneRefreshPeriodBeforeExpiry() {
        AuthorizationResponse tokens = new AuthorizationResponse();
        // Tokens issued at 1000 with 9000 seconds of life expire at 10000.
        tokens.initialize(new TIJsonObject(Map.of("expires_in", 9000, "issued_at", 1000)));
        LicenseResponse licence = new LicenseResponse();
        // The refresh period is rfr minus iat, 5600 - 5000 = 600 seconds, so the refresh falls due
        // from 10000 - 600 = 9400.
        licence.initialize(new TIJsonObject(new HashMap<>(Map.of("iat", 5000, "rfr", 5600))));
        LicenseData data = new LicenseData(licence);

        // 9399 is one second before the due time, and 9400 is exactly on it, which shows the
        // boundary is inclusive.
        assertFalse(AuthorizationValidator.validateAuthorizationRefresh(tokens, data, Instant.ofEpochSecond(9399)));
        assertTrue(AuthorizationValidator.validateAuthorizationRefresh(tokens, data, Instant.ofEpochSecond(9400)));
    }
}
