/*
 * Builds a login request from LoginData: the refresh flag is false and the grant type is
 * "authorization_code". The code, nonce and code verifier are copied at construction. The handler
 * sends the code and verifier, and the validator compares the nonce with the ID token.
 */
package com.ti.et.smartview.license.authorization.request;

import com.ti.et.smartview.license.model.LoginData;

public class AuthorizationRequest extends AuthorizationRequestModel {
    private String loginCode;
    private String nonce;
    private String codeVerifier;

    public AuthorizationRequest(LoginData loginInfo) {
        super(false, "authorization_code");
        loginCode = loginInfo.getLoginCode();
        nonce = loginInfo.getNonce();
        codeVerifier = loginInfo.getCodeVerifier();
    }
    
    public String getLoginCode() {
        return loginCode;
    }
    
    public String getNonce() {
        return nonce;
    }
    
    public String getCodeVerifier() {
        return codeVerifier;
    }
}
