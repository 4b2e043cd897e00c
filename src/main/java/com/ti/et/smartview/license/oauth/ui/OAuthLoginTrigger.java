package com.ti.et.smartview.license.oauth.ui;

import com.ti.et.smartview.license.exceptions.OAuthException;
import com.ti.et.smartview.license.oauth.OAuthTriggerInterface;
import com.ti.et.smartview.license.oauth.request.OAuthLoginRequest;
import com.ti.et.smartview.license.oauth.socket.OAuthSocketListener;
import com.ti.et.smartview.license.utils.TILicenseLogger;

import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

/**
 * Utility class that will trigger the OAuth process.
 */
public class OAuthLoginTrigger implements OAuthTriggerInterface {
	/** Contains the class name for logging purposes. */
	static final String logTag = OAuthLoginTrigger.class.getName();

	/** OAuth request. */
	private OAuthLoginRequest request;

	/**Authentication URL to be used. */
	private String authUrl;

	/**Socket Listener object used to capture the vendors response.*/
	private OAuthSocketListener socketListener;

	/**Status reported for the socket listener.*/
	private SimpleBooleanProperty socketListenerStatus = new SimpleBooleanProperty(false);
	
	/**Bridge between the dialog and the trigger.*/
	private OAuthLogInDialogBridge dialogBridge;

	/**Whether or not the dialog is closing.*/
	boolean dialogClosing = false;

	/**
	 * Constructs the trigger for OAuth.
	 *
	 * @param dialogBridge Bridge between the log in dialog and the trigger.
	 * @param request OAuth request for code.
	 * @param socketListener Socket listener used for the OAuth controller.
	 */
	public OAuthLoginTrigger(OAuthLogInDialogBridge dialogBridge, OAuthLoginRequest request, OAuthSocketListener socketListener) {
		this.request = request;
		this.socketListener = socketListener;
		this.dialogBridge = dialogBridge;
	}

	/**
	 * Updates the status of the socket listener.
	 *
	 * @param status Status of the socket listener.
	 */
	@Override
	public void updateSocketListenerStatus(boolean status) {
		this.socketListenerStatus.set(status);
	}

	@Override
	public void triggerOAuthProcess() {
		// Only shows the dialog; the sign-in work is wired up in initialize, which must run first
		// or the buttons do nothing.
		dialogBridge.showDialog();
	}

	/**
	 * Initializes the OAuth controller.
	 */
	@Override
	public void initialize() {
		/* OAuth process finished when socket closes. */
		socketListenerStatus.addListener(new ChangeListener<Boolean>() {
		        @Override
		        public final void changed(ObservableValue obs, Boolean oldValue, Boolean newValue) {
			        TILicenseLogger.logDetail(logTag, "Socket Listener Status: " + newValue);

				// Ignores the transition to false and any status that arrives after the user
				// closed the dialog, so a closed dialog is not closed a second time.
				if (newValue && !dialogClosing) {
					TILicenseLogger.logDetail(logTag, "Finished socket listener");
					finishSocketListening();
				}
			}
		});

		// The arguments are ignored; the sign-in button passes none.
		OAuthCallback btnSignInCallback = (ignore) -> {
			try {
				TILicenseLogger.logDetail(logTag, "Calling the socket listener");
				
				/* Only generate the request on the first pass through socket listener.
				   If it fails it will close. */
				if (authUrl == null) {
					authUrl = request.generateOAuthURL();
					socketListener.executeSocketListener(authUrl, OAuthLoginTrigger.this);
				} else {
					/* Do not generate new request, just open the browser again. */
					TILicenseLogger.logDetail(logTag, "Opening browser");
					socketListener.callBrowser(authUrl);
				}
			} catch (OAuthException e) {
				// A failed URL build leaves authUrl null, so the next press tries the whole
				// sequence again.
				TILicenseLogger.logDetail(logTag, "Error while generating request: " + e.getMessage());
				socketListener.closeSockets();
				dialogBridge.closeDialog();
			}
		};

		OAuthCallback closeCallback = (ignore) -> {
			TILicenseLogger.logDetail(logTag, "Closing Login Dialog");
			// Set before the sockets close, so the status change that closing may cause is ignored
			// by the listener above.
			dialogClosing = true;
			socketListener.closeSockets();
		};
		
		dialogBridge.setBtnSignInCallback(btnSignInCallback);
		dialogBridge.setCloseCallback(closeCallback);
	}

	/**
	 * Finishes the OAuth process.
	 */
	final void finishSocketListening() {
		socketListener.closeSockets();

		// Got a response from the socket listener, close the dialog
		if (socketListener.getResponse() != null) {
			dialogBridge.closeDialog();
		} else {
			socketListenerStatus.set(false);
		}
	}
}
