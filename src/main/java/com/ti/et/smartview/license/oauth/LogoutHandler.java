/*
 * Opens the logout URL of an OAuthLogoutRequest in the browser through OAuthLogoutTrigger and
 * reports whether the browser launch went through. The trigger logs its failures instead of
 * throwing them, so in those cases the result is false rather than an exception.
 */
package com.ti.et.smartview.license.oauth;

import com.ti.et.smartview.license.exceptions.OAuthException;
import com.ti.et.smartview.license.oauth.request.OAuthLogoutRequest;
import com.ti.et.smartview.license.oauth.request.OAuthRequest;
import com.ti.et.smartview.license.utils.TILicenseLogger;

public class LogoutHandler implements OAuthHandler {

    private static final String logTag = LogoutHandler.class.getName();

    public LogoutHandler() {
    }

    public OAuthRequest generateRequest() {
        return new OAuthLogoutRequest();
    }

    /* Open the logout page in the browser. */
    public Boolean obtainOAuthInformation() throws OAuthException {
        OAuthLogoutRequest oauthRequest = (OAuthLogoutRequest) this.generateRequest();
        OAuthLogoutTrigger oAuthLogoutTrigger = new OAuthLogoutTrigger(oauthRequest);

        TILicenseLogger.logDetail(logTag, "Execute logout process in the browser");
        oAuthLogoutTrigger.triggerOAuthProcess();
        return oAuthLogoutTrigger.isBrowserCall();
    }

}
