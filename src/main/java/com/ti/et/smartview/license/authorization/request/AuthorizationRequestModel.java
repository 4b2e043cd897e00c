/*
 * Base for token requests. The refresh flag decides which form fields the handler sends and
 * whether the nonce is checked. The grant type is sent as grant_type. Both are fixed at
 * construction.
 */
package com.ti.et.smartview.license.authorization.request;

public abstract class AuthorizationRequestModel {
    private boolean refreshProcess;
    private String  grantType;
    
    public AuthorizationRequestModel(boolean refreshProcess, String grantType) {
        this.refreshProcess = refreshProcess;
        this.grantType = grantType;
    }
    
    public boolean isRefreshProcess() {
        return refreshProcess;
    }
    
    public String getGrantType() {
        return grantType;
    }
}
