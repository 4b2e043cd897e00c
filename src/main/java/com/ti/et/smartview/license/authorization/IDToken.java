/*
 * Holds four claims from a decoded ID token: issuer, audience, email and nonce. Each is read once,
 * by key, in the constructor. AuthorizationValidator compares them with the configuration and the
 * login request.
 */
package com.ti.et.smartview.license.authorization;

import com.ti.et.smartview.license.json.TIJsonObject;

public class IDToken {
    private String iss;
    private String aud;
    private String email;
    private String nonce;

    public IDToken(TIJsonObject idToken) {
        this.iss = idToken.getJsonStringValueByKey("iss");
        this.aud = idToken.getJsonStringValueByKey("aud");
        this.email = idToken.getJsonStringValueByKey("email");
        this.nonce = idToken.getJsonStringValueByKey("nonce");
    }

    public String getIss() {
        return iss;
    }

    public String getAud() {
        return aud;
    }

    public String getEmail() {
        return email;
    }

    public String getNonce() {
        return nonce;
    }
}
