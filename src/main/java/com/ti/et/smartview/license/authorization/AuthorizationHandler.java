/*
 * Exchanges either a login code or a refresh token for new tokens through a form-encoded POST to
 * the configured token endpoint. initAuthorizationFlow builds the body with buildAuthParams, adds
 * the headers and passes everything to requestAuthToken with the shared TIRestCreator instance.
 * requestAuthToken posts the body, wraps the JSON reply in an AuthorizationResponse and decodes
 * its ID token into an IDToken. It returns AuthTokenData only after AuthorizationValidator accepts
 * both. Errors raised here carry an error action: CLOSE_ACTION for a network failure and
 * SIGNOUT_ACTION for every other case.
 */
package com.ti.et.smartview.license.authorization;

import com.ti.et.smartview.license.authorization.request.AuthorizationRefreshRequest;
import com.ti.et.smartview.license.authorization.request.AuthorizationRequest;
import com.ti.et.smartview.license.authorization.request.AuthorizationRequestModel;
import com.ti.et.smartview.license.config.LicenseConfig;
import com.ti.et.smartview.license.errors.LicenseErrorAction;
import com.ti.et.smartview.license.errors.LicenseErrorCode;
import com.ti.et.smartview.license.exceptions.AuthException;
import com.ti.et.smartview.license.exceptions.RestException;
import com.ti.et.smartview.license.exceptions.TIJWTDecoderException;
import com.ti.et.smartview.license.exceptions.TIJsonException;
import com.ti.et.smartview.license.exceptions.TILicenseException;
import com.ti.et.smartview.license.json.TIJsonAPI;
import com.ti.et.smartview.license.json.TIJsonObject;
import com.ti.et.smartview.license.jwt.TIJWTDecoderAPI;
import com.ti.et.smartview.license.model.AuthTokenData;
import com.ti.et.smartview.license.rest.TIRestCreator;
import com.ti.et.smartview.license.utils.TILicenseLogger;
import com.ti.et.smartview.license.utils.TILicenseUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.LinkedHashMap;
import java.util.Map;

public class AuthorizationHandler {
    private static final String logTag = AuthorizationHandler.class.getName();

    
    /**
     * Produces one key=value pair with both sides passed through TILicenseUtils.encode, followed
     * by '&' unless isLast is set. Only the final parameter of a body may pass true. For example,
     * three calls with false, false, true give "a=..&b=..&c=..".
     */
    private static String encodeFormParam(String pKey, String pValue, boolean isLast) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        sb.append(TILicenseUtils.encode(pKey)).append("=").append(TILicenseUtils.encode(pValue)).append(isLast ? "" : "&");
        return sb.toString();
    }
    
    /**
     * client_id and grant_type always come first, followed by either the login fields or the
     * refresh token, as chosen by isRefreshProcess. A null model is rejected with SIGNOUT_ACTION
     * instead of producing an empty body.
     */
    private StringBuffer buildAuthParams(AuthorizationRequestModel requestData) throws AuthException {
        StringBuffer body = new StringBuffer();
        
        if(requestData != null) {
            try {
                String grantType = requestData.getGrantType();
                body.append(encodeFormParam("client_id", LicenseConfig.getInstance().getClientId(), false));
                body.append(encodeFormParam("grant_type", grantType, false));
                
                // The casts rely on the flag matching the subclass: AuthorizationRequest sets it
                // false and AuthorizationRefreshRequest sets it true. A model that paired them
                // differently would throw ClassCastException.
                if(!requestData.isRefreshProcess()) {
                    body.append(encodeFormParam("code", ((AuthorizationRequest)requestData).getLoginCode(), false));
                    body.append(encodeFormParam("code_verifier", ((AuthorizationRequest)requestData).getCodeVerifier(), false));
                    // The redirect URI is the loopback URL plus the configured port plus "/login",
                    // and it is the last login field, so it is the call that passes isLast.
                    body.append(encodeFormParam("redirect_uri", LicenseConfig.LOCAL_LOOPBACK_URL + ":" + LicenseConfig.getInstance().getPort() + "/login", true));
                }
                else {
                    body.append(encodeFormParam("refresh_token", ((AuthorizationRefreshRequest)requestData).getRefreshToken(), true));
                }
            }
            catch(UnsupportedEncodingException uee) {
                TILicenseLogger.logDetail(logTag, "Cannot generate Auth params: " + uee.getMessage());
                throw new AuthException(LicenseErrorCode.TI_AuthorizationError, "Cannot generate Auth params", LicenseErrorAction.SIGNOUT_ACTION, uee);
            }
            catch(IOException ioe) {
                TILicenseLogger.logDetail(logTag, "Cannot generate redirect uri: " + ioe.getMessage());
                throw new AuthException(LicenseErrorCode.TI_AuthorizationError, "Cannot generate Auth params", LicenseErrorAction.SIGNOUT_ACTION, ioe);
            }
        }
        else {
            throw new AuthException(LicenseErrorCode.TI_AuthorizationError, "Cannot generate Auth params", LicenseErrorAction.SIGNOUT_ACTION);
        }
        
        return body;
    }
    
    /**
     * The caller provides the endpoint, body, headers and REST client, and this method turns the
     * reply into validated token data. It either returns data with an email or throws.
     */
    private AuthTokenData requestAuthToken(AuthorizationRequestModel authModel, String tokenEndpoint, StringBuffer bodyParams, 
                                           Map<String, String> headers, TIRestCreator restCreator) throws TILicenseException {
        
        AuthorizationResponse authResponse;
        TIJsonObject authInfo;
        
        try {
            authInfo = restCreator.executePostCall(tokenEndpoint, headers, bodyParams);
        }
        catch(RestException | TIJsonException re) {
            // The caught exception is rethrown as-is, with only its action changed: a network
            // failure only closes, while any other REST or JSON error signs out.
            if(re.getErrorCode().equals(LicenseErrorCode.TI_NetworkFailure)) {
                re.setErrorAction(LicenseErrorAction.CLOSE_ACTION);
            }
            else {
                re.setErrorAction(LicenseErrorAction.SIGNOUT_ACTION);
            }
            throw re;
        }

        authResponse = new AuthorizationResponse();
        authResponse.initialize(authInfo);
        
        // A reply with an empty id_token skips decoding and goes to the final else as
        // TI_TokenMismatch.
        if(!authResponse.getIdToken().isEmpty()) {
            IDToken idToken = null;
            try {
                String token = authResponse.getIdToken();
                Map decodedToken = TIJWTDecoderAPI.decodeToken(token);
                
                // If the decoder returns null, idToken stays null, and the check below reports
                // TI_TokenMismatch instead of a decode error.
                if(decodedToken != null) {
                    TIJsonObject tokenObj = TIJsonAPI.parseMapToJson(decodedToken);
                    idToken = new IDToken(tokenObj);
                }
            }
            catch(TIJWTDecoderException je) {
                TILicenseLogger.logDetail(logTag, "Error Decoding Authorization");
                throw new AuthException(LicenseErrorCode.TI_TokenKeyError, "Invalid response parameters", LicenseErrorAction.SIGNOUT_ACTION, je);
            }
            
            // authModel is passed along so that a login reply also has its nonce compared. The
            // returned data takes its email from the ID token, because the JSON reply does not set
            // one.
            if(idToken != null && authResponse.validateAuthorizationToken(authModel, idToken)) {
                String email = idToken.getEmail();
                return new AuthTokenData(authResponse, email);
            }
            else {
                TILicenseLogger.logDetail(logTag, "Invalid response in authorization token");
                throw new AuthException(LicenseErrorCode.TI_TokenMismatch, "Invalid response parameters", LicenseErrorAction.SIGNOUT_ACTION);
            }
        }
        else {
            TILicenseLogger.logDetail(logTag, "Invalid response in authorization token: No ID");
            throw new AuthException(LicenseErrorCode.TI_TokenMismatch, "Invalid response parameters", LicenseErrorAction.SIGNOUT_ACTION);
        }
    }

    /**
     * The single public entry point, used for both login and refresh. The endpoint is read from
     * LicenseConfig on each call, and the LinkedHashMap sends the headers in the order they are
     * added.
     */
    public AuthTokenData initAuthorizationFlow(AuthorizationRequestModel authModel) throws TILicenseException {
        String authEndpoint = LicenseConfig.getInstance().obtainTokenEndpoint();
        
        StringBuffer authBody = buildAuthParams(authModel);
        Map<String, String> headers = new LinkedHashMap<>();
        headers.put("Content-Type", "application/x-www-form-urlencoded");
        headers.put("Cache-Control", "no-cache");
        
        return requestAuthToken(authModel, authEndpoint, authBody, headers, TIRestCreator.getInstance());
    }
}
