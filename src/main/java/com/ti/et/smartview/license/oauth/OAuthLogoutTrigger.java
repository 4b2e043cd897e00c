/*
 * Opens the logout URL generated by an OAuthLogoutRequest in the browser and records whether that
 * succeeded, for LogoutHandler to return. initialize and updateSocketListenerStatus do nothing.
 */
package com.ti.et.smartview.license.oauth;

import com.ti.et.smartview.license.exceptions.OAuthException;
import com.ti.et.smartview.license.oauth.request.OAuthLogoutRequest;
import com.ti.et.smartview.license.utils.TIBrowserLauncher;
import com.ti.et.smartview.license.utils.TILicenseLogger;

import java.io.IOException;

public class OAuthLogoutTrigger implements OAuthTriggerInterface {
    
    private static final String logTag = OAuthLogoutTrigger.class.getName();

    private OAuthLogoutRequest request;
    private boolean browserCalled = false;
    
    public OAuthLogoutTrigger(OAuthLogoutRequest request) {
        this.request = request;
    }

    public boolean isBrowserCall() {
        return browserCalled;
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
        TILicenseLogger.logDetail(logTag, "Opening the Logout in the Browser");
        try {
            String executeURLInBrowser = this.request.generateOAuthURL();
            TIBrowserLauncher.executeURLInBrowser(executeURLInBrowser);
            // Set only after the launch returns without an exception. A failure to build the URL
            // or to launch the browser leaves it false, and either failure is logged with its
            // message rather than thrown.
            browserCalled = true;
        } catch (OAuthException oae) {
            TILicenseLogger.logDetail(logTag, "Cannot call browser: " + oae.getMessage());
        } catch (IOException ioe) {
            TILicenseLogger.logDetail(logTag, "Cannot call browser: " + ioe.getMessage());
        }
    }

}
