package com.ti.et.smartview.license.oauth.ui;

import com.ti.et.smartview.license.utils.TILicenseLogger;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;

/**
 * Bridge between the {@link OAuthLoginTrigger} and the {@code OAuthLogIn} dialog 
 * to allow the dialog to notify the bridge of events without knowing anything 
 * more about the real action taken but also allow the trigger to use the 
 * functionality exposed by the dialog without knowing anything about the 
 * dialog itself.
 */
public abstract class OAuthLogInDialogBridge {

	/** Holds the class name for logging purposes. */
	private static final String logTag = OAuthLogInDialogBridge.class.getSimpleName();

	/** Indicates if the sign in button has been pressed. */
	private SimpleBooleanProperty signInButton;

	/** Callback whenever the sign in button is pressed. */
	private OAuthCallback btnSignInCallback;

	/** Callback whenever the sign in dialog's close button is pressed. */
	private OAuthCallback closeCallback;

	/**
	 * Initializes a {@code OAuthLogInDialogBridge}.
	 */
	public OAuthLogInDialogBridge() {
		// Starts false, so listeners only see a change once the button is pressed.
		signInButton = new SimpleBooleanProperty(false);
	}

	/**
	 * Gets the {@link BooleanProperty} indicating if the button has been 
	 * pressed.
	 *
	 * @return The {@link BooleanProperty} indicating if the button has been 
	 * pressed.
	 */
	public BooleanProperty signInButtonProperty() {
		return signInButton;
	}

	/**
	 * Adds a {@link OAuthCallback} that will be notified of the sign in button 
	 * press.
	 *
	 * @param cb {@link OAuthCallback} that will be notified of the sign in 
	 *			button press.
	 */
	public void setBtnSignInCallback(OAuthCallback cb) {
		// Only one callback is kept; a later set replaces the earlier one.
		btnSignInCallback = cb;
	}

	/**
	 * Invokes the {@link OAuthCallback} registered for the sign in button.
	 */
	public void btnSignInCalled() {
		// A press before a callback is registered does nothing and logs nothing.
		if (btnSignInCallback != null) {
			TILicenseLogger.logDetail(logTag, "SignIn requested.");
			btnSignInCallback.call();
		} 
	}
	
	/**
	 * Adds a {@link OAuthCallback} that will be notified of a request to 
	 * close the dialog.
	 *
	 * @param cb {@link OAuthCallback} that will be notified of a request to 
	 *			close the dialog.
	 */
	public void setCloseCallback(OAuthCallback cb) {
		// Replaces any earlier close callback; passing null turns close notifications off.
		closeCallback = cb;
	}

	/**
	 * Invokes the {@link OAuthCallback} registered for a request to close 
	 * the dialog.
	 */
	public void closeDialogCalled() {
		// Closing before a close callback is set does nothing and logs nothing.
		if (closeCallback != null) {
			TILicenseLogger.logDetail(logTag, "Close dialog requested.");
			closeCallback.call();
		}
	}


	/**
	 * Displays the sign in dialog.
	 */
	public abstract void showDialog();

	/**
	 * Closes the sign in dialog.
	 */
	public abstract void closeDialog();
}
