/*
 * Runs the first step of the login. It builds an OAuthLoginRequest, starts it through a trigger,
 * and turns the query values captured by a shared OAuthSocketListener into LoginData or an
 * OAuthException. With the UI enabled, the trigger is an OAuthLoginTrigger set up with the dialog
 * bridge; otherwise MockOAuthLoginTrigger drives the listener directly. The trigger fills the
 * listener and the response is read here only after triggerOAuthProcess returns. A missing
 * response returns null, and with no network connection the method throws without triggering the
 * flow.
 */
package com.ti.et.smartview.license.oauth;

import com.ti.et.smartview.license.errors.LicenseErrorAction;
import com.ti.et.smartview.license.errors.LicenseErrorCode;
import com.ti.et.smartview.license.exceptions.OAuthException;
import com.ti.et.smartview.license.model.LoginData;
import com.ti.et.smartview.license.oauth.request.OAuthLoginRequest;
import com.ti.et.smartview.license.oauth.request.OAuthRequest;
import com.ti.et.smartview.license.oauth.socket.OAuthSocketListener;
import com.ti.et.smartview.license.oauth.ui.OAuthLogInDialogBridge;
import com.ti.et.smartview.license.oauth.ui.OAuthLoginTrigger;
import com.ti.et.smartview.license.utils.TILicenseLogger;
import com.ti.et.smartview.license.utils.TILicenseUtils;

/**
 * Initial OAUTH process to obtain the loginCode. When ResturnedURL the process is completed.
 * If UI_Disabled is enabled the registered socket listener must capture the ResturnedURL.
 */
public class LoginHandler implements OAuthHandler {

	private static final String logTag = LoginHandler.class.getName();
	private boolean uiEnabled;
	private OAuthLogInDialogBridge dialogBridge;

	public LoginHandler(OAuthLogInDialogBridge dialogBridge, boolean uiEnabled) {
		this.uiEnabled = uiEnabled;
		this.dialogBridge = dialogBridge;
	}

	public OAuthRequest generateRequest() {
		return new OAuthLoginRequest();
	}

	/*
	 * Open a ui window to insert userid and password or open the OAUTH page in the browser.
	 */

	public LoginData obtainOAuthInformation() throws OAuthException {
		OAuthLoginRequest oauthRequest = (OAuthLoginRequest) this.generateRequest();

		OAuthSocketListener socketListener = new OAuthSocketListener();
		
		OAuthTriggerInterface oAuthLoginTrigger;
		
		// initialize runs only on the UI path and before the network check, so the UI trigger is
		// set up even when the launch then fails offline.
		if (uiEnabled) {
			oAuthLoginTrigger = new OAuthLoginTrigger(dialogBridge,
					oauthRequest, socketListener);
			oAuthLoginTrigger.initialize();
		} 
		else {
			oAuthLoginTrigger = new MockOAuthLoginTrigger(oauthRequest, socketListener);
		}

		LoginData loginData = null;
		
		if (TILicenseUtils.isInternetEnabled()) {
			oAuthLoginTrigger.triggerOAuthProcess();

			TILicenseLogger.logDetail(logTag, "Continue with process after completing the socket listener");			

			if (socketListener.getResponse() != null){
				/* Authorization OK OAUTH key "State" and "Code" are returned in the Query */
				if (socketListener.getResponse().containsKey("code") && socketListener.getResponse().containsKey("state")) {
					TILicenseLogger.logDetail(logTag, "Code: " + socketListener.getResponse().get("code"));			
					TILicenseLogger.logDetail(logTag, "State: " + socketListener.getResponse().get("state"));			
					
					// The state sent with the request must match the one returned. On a mismatch
					// the method throws TI_SignInInitError and creates no LoginData.
					String sentState = oauthRequest.getState();
					String returnedState = socketListener.getResponse().get("state");
					if (!sentState.equals(returnedState)) {
						throw new OAuthException(LicenseErrorCode.TI_SignInInitError, 
								"Invalid Response",
								LicenseErrorAction.CLOSE_ACTION);
					}
					else {
						loginData = new LoginData(socketListener.getResponse().get("code"), oauthRequest);
					}
				}
				
				/* End with error and the message specified in the Authorization form */ 
				else if (socketListener.getResponse().containsKey("error")) {
					TILicenseLogger.logDetail(logTag, "Error: " + socketListener.getResponse().get("error"));
					String error = socketListener.getResponse().get("error");
					// The literal GenericErrorCode maps to TI_SignInInitError. Any other returned
					// error text is passed as both the code and the message of the exception.
					if ( error.equals ("GenericErrorCode") ){  
						throw new OAuthException(LicenseErrorCode.TI_SignInInitError, 
								socketListener.getResponse().get("error"),
								LicenseErrorAction.CLOSE_ACTION);
					}
					else {
						throw new OAuthException(socketListener.getResponse().get("error"), 
								socketListener.getResponse().get("error"),
								LicenseErrorAction.CLOSE_ACTION);
					}
				}
				/* Unexpected condition */
				else {
					// Reached when the response has neither both code and state nor an error, for
					// example a code without a state.
					throw new OAuthException(LicenseErrorCode.TI_SignInInitError, 
							socketListener.getResponse().get("error"),
							LicenseErrorAction.CLOSE_ACTION);
				}
			}
			else {
				// A null response is not treated as an error here: loginData stays null and is
				// returned to the caller.
				TILicenseLogger.logDetail(logTag, "No data generated - Closed");
			}
		}
		else {
			TILicenseLogger.logDetail(logTag, "No Network Connection");            
			throw new OAuthException(LicenseErrorCode.TI_NetworkFailure, 
					"Offline Launch",
					LicenseErrorAction.CLOSE_ACTION);
		}
		return loginData;	
	}


}
