/*
 * Starts the login without the dialog. It generates the request's OAuth URL and hands it, with
 * itself as the trigger, to the OAuthSocketListener that LoginHandler reads afterwards. initialize
 * and updateSocketListenerStatus do nothing.
 */
package com.ti.et.smartview.license.oauth;

import com.ti.et.smartview.license.exceptions.OAuthException;
import com.ti.et.smartview.license.oauth.request.OAuthLoginRequest;
import com.ti.et.smartview.license.oauth.socket.OAuthSocketListener;
import com.ti.et.smartview.license.utils.TILicenseLogger;

public class MockOAuthLoginTrigger implements OAuthTriggerInterface {

    private static final String logTag = MockOAuthLoginTrigger.class.getName();

    private OAuthLoginRequest request;
    private OAuthSocketListener listener;

    public MockOAuthLoginTrigger(OAuthLoginRequest request, OAuthSocketListener listener) {
        this.request = request;
        this.listener = listener;
    }

    @Override
    public void initialize() {
        // Empty method.
    }

    @Override
    public void updateSocketListenerStatus(boolean status) {
        // Empty method.
    }

    @Override
    public void triggerOAuthProcess() {
        String executeURLInBrowser = "";
        try {
            TILicenseLogger.logDetail(logTag, "Wait until the socket listener is has completed");
            executeURLInBrowser = request.generateOAuthURL();
            /* Launch the code obatining process in the browser */
            listener.executeSocketListener(executeURLInBrowser, this);
        } catch (OAuthException oae) {
            // The exception is only logged, not rethrown. LoginHandler therefore goes on to read
            // whatever response the listener holds, and returns null LoginData if there is none.
            TILicenseLogger.logDetail(logTag, "Error");
        }
    }

}
