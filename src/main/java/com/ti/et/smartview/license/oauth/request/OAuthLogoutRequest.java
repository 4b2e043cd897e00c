/*
 * Builds the identity server sign-out URL by appending the LicenseConfig client id to the
 * configured logout endpoint as the oauthConsumerKey query parameter; for example, endpoint E and
 * id C give E?oauthConsumerKey=C.
 */
package com.ti.et.smartview.license.oauth.request;

import com.ti.et.smartview.license.config.LicenseConfig;
import com.ti.et.smartview.license.exceptions.OAuthException;
import com.ti.et.smartview.license.utils.TILicenseLogger;

import java.io.IOException;

/**
 * OAuthLogoutRequest Class
 * <p>
 * Generates the URL used to do the logout from IdentityServer.
 * </p>
 */
public class OAuthLogoutRequest implements OAuthRequest {

    private static final String logTag = OAuthLogoutRequest.class.getName();

    @Override
    public String generateRedirectURL() throws IOException {
        // Sign-out uses no loopback redirect, so callers get null here.
        return null;
    }

    @Override
    public String generateOAuthURL() throws OAuthException {

        StringBuffer logoutUrl = new StringBuffer();

        logoutUrl.append(LicenseConfig.getInstance().obtainLogoutEndpoint());
        logoutUrl.append("?").append("oauthConsumerKey").append("=").append(LicenseConfig.getInstance().getClientId());

        TILicenseLogger.logDetail(logTag, "Logout URL: " + logoutUrl.toString());

        return logoutUrl.toString();
    }
}
