package com.ti.et.smartview.license.oauth.request;

import com.ti.et.smartview.license.exceptions.OAuthException;

import java.io.IOException;

/**
 *
 * <p>
 * OAuthRequest Interface
 * Generates the URL responsible for sending the user to IdentityServer.
 * </p>
 */
public interface OAuthRequest {

    /**
     * Loopback address used for the local redirect; the port and path are appended by
     * implementations.
     */
    String LOCAL_LOOPBACK_URL = "http://127.0.0.1";

    String generateOAuthURL() throws OAuthException;

    String generateRedirectURL() throws IOException;

}
