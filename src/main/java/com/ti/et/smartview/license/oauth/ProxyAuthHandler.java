/*
 * Asks for proxy credentials through a dialog bridge and returns them as ProxyData.
 */
package com.ti.et.smartview.license.oauth;

import com.ti.et.smartview.license.model.ProxyData;
import com.ti.et.smartview.license.oauth.ui.OAuthCallback;
import com.ti.et.smartview.license.oauth.ui.OAuthProxyDialogBridge;

public class ProxyAuthHandler {

    private final OAuthProxyDialogBridge proxyDialog;

    public ProxyAuthHandler(OAuthProxyDialogBridge proxyDialog) {
        this.proxyDialog = proxyDialog;
    }

    public ProxyData obtainProxyAuthInformation(boolean showPassword) {
        final ProxyData proxyData = new ProxyData();
        // The OK callback stores credentials[0] as the user name and credentials[1] as the
        // password, then closes the dialog. If it has not run by the time showDialog returns, both
        // fields are still null and ProxyData.isInvalid reports the result as invalid.
        final OAuthCallback btnOkCallback = (credentials) -> {
            proxyData.setUsername(credentials[0]);
            proxyData.setPassword(credentials[1]);
            proxyDialog.closeDialog();
        };
        proxyDialog.setBtnOkCallback(btnOkCallback);
        proxyDialog.showDialog(showPassword);
        return proxyData;
    }

}
