/*
 * Carries the authorization code returned by the login flow, with the nonce and code verifier
 * copied from the OAuthLoginRequest that produced it, so the code travels with the values that
 * request generated. toString shows only the code, leaving out the nonce and verifier.
 */
package com.ti.et.smartview.license.model;

import com.ti.et.smartview.license.oauth.request.OAuthLoginRequest;

public class LoginData {

    private String loginCode;
    private String nonce;
    private String codeVerifier;

    public LoginData(String loginCode, OAuthLoginRequest oauthRequest) {
        this.loginCode = loginCode;
        this.nonce = oauthRequest.getNonce();
        this.codeVerifier = oauthRequest.getCodeVerifier();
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

    public String toString() {
        return "Code: " + loginCode;
    }

}
