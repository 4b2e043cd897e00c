/*
 * Builds a refresh request: the refresh flag is true, the grant type is "refresh_token", and the
 * refresh token is copied from existing token data at construction.
 */
package com.ti.et.smartview.license.authorization.request;

import com.ti.et.smartview.license.model.AuthTokenData;

public class AuthorizationRefreshRequest extends AuthorizationRequestModel {
    private String refreshToken;
    
    public AuthorizationRefreshRequest(AuthTokenData authInfo) {
        super(true, "refresh_token");
        refreshToken = authInfo.getRefreshToken();
    }
    
    public String getRefreshToken() {
        return refreshToken;
    }
}
