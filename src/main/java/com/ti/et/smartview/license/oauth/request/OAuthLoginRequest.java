/*
 * Builds the browser sign-in URL for an OAuth authorization-code request with PKCE.
 * generateOAuthURL calls buildLoginParams, which draws a fresh code verifier, state and nonce from
 * one SecureRandom, derives the S256 code challenge, and fills an ordered map of URL-encoded query
 * parameters. generateOAuthURL then appends those parameters to the configured login endpoint. The
 * verifier, state and nonce stay in fields so the caller can read them through the getters after
 * the URL is built; they are null before the first call, and each call replaces them. The redirect
 * URI points at a loopback port from LicenseConfig, which the socket listener must bind.
 */
package com.ti.et.smartview.license.oauth.request;

import com.ti.et.smartview.license.config.LicenseConfig;
import com.ti.et.smartview.license.errors.LicenseErrorAction;
import com.ti.et.smartview.license.errors.LicenseErrorCode;
import com.ti.et.smartview.license.exceptions.OAuthException;
import com.ti.et.smartview.license.utils.TILicenseLogger;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 *
 * <p>
 * OAuthLoginRequest Class
 * Generates the URL responsible for sending the user to the Sign In HTML form
 * to fill data out.
 * </p>
 */
public class OAuthLoginRequest implements OAuthRequest {

    private static final String logTag = OAuthLoginRequest.class.getName();

    /**
     * Joined with spaces into one scope value; URLEncoder then turns it into openid+profile+email.
     */
    private static final List<String> SCOPES = Arrays.asList("openid", "profile", "email");

    private String codeVerifier;
    private String state;
    private String nonce;
    private SecureRandom random = new SecureRandom();

    /**
     * Secure local OAuth server - Getters
     * @returns State
     */
    public String getState(){
        return state;
    }

    /**
     * Secure local OAuth server - Getters
     * @returns Code Verifier
     */
    public String getCodeVerifier(){
        return codeVerifier;
    }

    /**
     * Secure local OAuth server - Getters
     * @returns Nonce Value
     */
    public String getNonce(){
        return nonce;
    }

    /**
     * Generate a random string
     * @param numBytes
     * @returns bytes to string
     */
    private String generateRandomString(int numBytes) {
        // Returns numBytes random bytes as URL-safe Base64 without padding, so the text uses only
        // letters, digits, '-' and '_' and has ceil(4*numBytes/3) characters; for example, 64
        // bytes give 86 characters.
        byte[] bytes = new byte[numBytes];
        random.nextBytes(bytes);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    /**
     *
     *  Generates the LoginParams necessary to create the loginURL
     *
     * @throws oAuthException
     *      exception thrown and needs to handle to come up with a different setup
     *
     * @returns Built Login Pamra
     */
    private Map<String,String> buildLoginParams() throws OAuthException {

        TILicenseLogger.logDetail(logTag,"Creating Login Request URL");

        Map<String, String> loginParams = new LinkedHashMap<String, String>();

        try {

            // Computed first, so an IOException from it leaves the verifier, state and nonce
            // fields as they were.
            String redirectUri = generateRedirectURL();

            // The 86-character verifier falls within the 43 to 128 characters that PKCE allows,
            // and callers read it back through getCodeVerifier.
            this.codeVerifier = generateRandomString(64);
            byte[] codeVerBytes = this.codeVerifier.getBytes("US-ASCII");
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.update(codeVerBytes, 0, codeVerBytes.length);

            // The challenge is the unpadded URL-safe Base64 of the SHA-256 digest of the
            // verifier's ASCII bytes; the 32-byte digest always encodes to 43 characters, matching
            // the S256 method sent below.
            byte[] digestMessage = md.digest();
            String codeChallenge = Base64.getUrlEncoder().withoutPadding().encodeToString(digestMessage);

            // 28 bytes give a 38-character state and 10 bytes a 14-character nonce, both drawn
            // from the characters that the listener's state pattern accepts.
            this.state = generateRandomString(28);
            this.nonce = generateRandomString(10);

            loginParams.put("response_type", URLEncoder.encode("code", "UTF-8"));
            loginParams.put("client_id", URLEncoder.encode(LicenseConfig.getInstance().getClientId(), "UTF-8"));
            loginParams.put("scope", URLEncoder.encode(String.join(" ", SCOPES), "UTF-8"));
            loginParams.put("redirect_uri", URLEncoder.encode(redirectUri, "UTF-8"));
            loginParams.put("code_challenge_method", URLEncoder.encode("S256", "UTF-8"));
            loginParams.put("code_challenge", URLEncoder.encode(codeChallenge, "UTF-8"));
            loginParams.put("state", URLEncoder.encode(state, "UTF-8"));
            loginParams.put("nonce", URLEncoder.encode(nonce, "UTF-8"));

        } catch (UnsupportedEncodingException e) {

            // UnsupportedEncodingException is a subclass of IOException, so this catch must stay
            // before the IOException one, which covers generateRedirectURL.
            TILicenseLogger.logDetail(logTag,"Unable to generate Login call: " + e.getMessage());

            // Every failure clears the map and throws, so a returned map holds all eight
            // parameters.
            loginParams.clear();

            throw new OAuthException(LicenseErrorCode.TI_SignInInitError,
                    "Cannot generate Sign In Params",
                    LicenseErrorAction.CLOSE_ACTION,
                     e);
        } catch (IOException e){

            TILicenseLogger.logDetail(logTag,"Unable to set up port: " + e.getMessage());
            loginParams.clear();

            throw new OAuthException(LicenseErrorCode.TI_SignInInitError,
                    "Cannot generate Sign In Params",
                    LicenseErrorAction.CLOSE_ACTION,
                    e);
        } catch (NoSuchAlgorithmException e){

        	TILicenseLogger.logDetail(logTag,"Cannot generate code challange: " + e.getMessage());

            loginParams.clear();

            throw new OAuthException(LicenseErrorCode.TI_SignInInitError,
                    "Cannot generate Sign In Params",
                    LicenseErrorAction.CLOSE_ACTION,
                    e);
		}

        return loginParams;
    }


    /**
     *
     * Generates the InRedirectURL to send to the IdentityServer after the Login happens
     *
     * @returns Redirection URL
     * @throws IOException
     */
    @Override
    public String generateRedirectURL() throws IOException {
        return OAuthRequest.LOCAL_LOOPBACK_URL + ":" + LicenseConfig.getInstance().getPort() + "/login";
    }

    /**
     *
     * Generates the OAuth URL necessary to open a browser and do the Login
     *
     * @returns OAuth URL
     * @throws OAuthException
     */
    @Override
    public String generateOAuthURL() throws OAuthException {

        // Each call makes a new state, nonce and verifier, so the URL belongs with the values the
        // getters return after this same call.
        Map<String, String> loginParams = buildLoginParams();

        if(!loginParams.isEmpty()) {
            try {
                StringBuilder loginURLBuilder = new StringBuilder();
                loginURLBuilder.append(LicenseConfig.getInstance().obtainLoginEndpointToken());

                // The first parameter is joined with '?' and each later one with '&'; the values
                // are already encoded and are appended as they are.
                boolean first = true;
                for (String paramName : loginParams.keySet()) {

                    String paramVal = loginParams.get(paramName);
                    String sep = "&";

                    if (first)  {
                        first = false;
                        sep = "?";
                    }
                    loginURLBuilder.append(sep + paramName + "=").append(paramVal);
                }

                // toURL throws MalformedURLException when the text is not an absolute URL with a
                // known protocol, and that is rethrown as an OAuthException below.
                URL loginURL = URI.create(loginURLBuilder.toString()).toURL();
                String loginUrl = loginURL.toString();
                TILicenseLogger.logDetail(logTag, "Login URL: " + loginUrl);

                return loginUrl;

            } catch (MalformedURLException e) {
            	TILicenseLogger.logDetail(logTag, "Unable to generate Login url.");
                throw new OAuthException(LicenseErrorCode.TI_SignInInitError,
                        "Unable to generate Login URL",
                        LicenseErrorAction.CLOSE_ACTION,
                        e);
            }
        }else {
        	TILicenseLogger.logDetail(logTag,"Cannot generate login parameters");
            throw new OAuthException(LicenseErrorCode.TI_SignInInitError,
                    "Cannot generate Sign In Params",
                    LicenseErrorAction.CLOSE_ACTION);
        }
    }
}
