package com.ti.et.smartview.license.oauth.ui;

/**
 * Bridge implementation between the "Proxy" dialog and its controller.
 * <p>
 * Allow the dialog to notify the bridge of events without knowing anything more 
 * about the real action taken but also allow the controller to use the 
 * functionality exposed by the dialog without knowing anything about the 
 * dialog itself.
 */
public abstract class OAuthProxyDialogBridge {
	/** Callback whenever the Ok (apply) button is pressed. */
	private OAuthCallback okCallback;

	/**
	 * Gets the {@link OAuthCallback} registered for the OK button.
	 *
	 * @return The {@link OAuthCallback} registered for the OK button.
	 */
	public OAuthCallback getBtnOkCallback() {
		// May be null when no callback is set.
		return okCallback;
	}

	/**
	 * Adds a {@link OAuthCallback} that will be notified of the OK 
	 * press.
	 *
	 * @param cb {@link OAuthCallback} that will be notified of the OK button 
	 *			press.
	 */
	public void setBtnOkCallback(OAuthCallback cb) {
		okCallback = cb;
	}

	/**
	 * Invokes the {@link OAuthCallback} registered for the OK button.
	 *
	 * @param user The user value.
	 * @param pass The password value.
	 */
	public void btnOkCalled(String user, String pass) {
		// With no callback registered the OK press is dropped.
		if (okCallback != null) {
			// The user name and password are passed in this order as the callback's first and
			// second arguments.
			okCallback.call(user, pass);
		}		
	}

	/**
	 * Shows the proxy dialog.
	 *
	 * @param errorOnPass Whether or not the dialog should be rendered in error.
	 */
	public abstract void showDialog(boolean errorOnPass);

	/**
	 * Closes the proxy dialog.
	 */
	public abstract void closeDialog();
}
