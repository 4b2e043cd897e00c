/*
 * Common steps of a login or logout trigger. LoginHandler calls initialize only for the UI
 * trigger, then calls triggerOAuthProcess.
 */
package com.ti.et.smartview.license.oauth;

public interface OAuthTriggerInterface {

    void initialize();
    void updateSocketListenerStatus(boolean status);
    void triggerOAuthProcess();

}
