/*
 * Pairs request creation with running the flow. LoginHandler returns LoginData and LogoutHandler
 * returns Boolean through the Object result.
 */
package com.ti.et.smartview.license.oauth;

import com.ti.et.smartview.license.exceptions.OAuthException;
import com.ti.et.smartview.license.oauth.request.OAuthRequest;

public interface OAuthHandler {

    OAuthRequest generateRequest();

    Object obtainOAuthInformation() throws OAuthException;

}
