/*
 * Drives the license lifecycle for a client application (startup, release, logout and shutdown)
 * and reports the outcomes to an ITILicenseListener. On startup it first tries to resume a stored
 * session by refreshing the token and license. If that is impossible, it falls back to optional
 * proxy authentication, login, public key setup, authorization and consumption, and then saves the
 * result. A successful startup starts a TIRefreshHandler, which the release, logout and close
 * methods later pause, restore or shut down. All token and license state lives in the shared
 * LicenseStoreData instance, and the storage handler persists it under the account path from
 * LicenseConfig.
 */
package com.ti.et.smartview.license.mediator;

import com.ti.et.smartview.license.authorization.AuthorizationValidator;
import com.ti.et.smartview.license.authorization.request.AuthorizationRequest;
import com.ti.et.smartview.license.config.LicenseConfig;
import com.ti.et.smartview.license.errors.LicenseErrorAction;
import com.ti.et.smartview.license.errors.LicenseErrorCode;
import com.ti.et.smartview.license.errors.TILicenseError;
import com.ti.et.smartview.license.exceptions.OAuthException;
import com.ti.et.smartview.license.exceptions.TILicenseException;
import com.ti.et.smartview.license.exports.ITILicenseListener;
import com.ti.et.smartview.license.jwt.PublicKeyHandler;
import com.ti.et.smartview.license.model.AuthTokenData;
import com.ti.et.smartview.license.model.EntitlementInformation;
import com.ti.et.smartview.license.model.LicenseData;
import com.ti.et.smartview.license.model.LicenseStoreData;
import com.ti.et.smartview.license.model.LoginData;
import com.ti.et.smartview.license.model.PKData;
import com.ti.et.smartview.license.model.ProxyData;
import com.ti.et.smartview.license.oauth.LoginHandler;
import com.ti.et.smartview.license.oauth.LogoutHandler;
import com.ti.et.smartview.license.oauth.ProxyAuthHandler;
import com.ti.et.smartview.license.oauth.ui.OAuthLogInDialogBridge;
import com.ti.et.smartview.license.oauth.ui.OAuthProxyDialogBridge;
import com.ti.et.smartview.license.refresh.TIRefreshHandler;
import com.ti.et.smartview.license.release.ReleaseHandler;
import com.ti.et.smartview.license.storage.LicenseStorageHandler;
import com.ti.et.smartview.license.utils.TILicenseLogger;
import com.ti.et.smartview.license.utils.TIProxy;

import java.time.Instant;

public class LicenseMediator extends CommonLicenseMediator {	
	private static final String logTag = LicenseMediator.class.getName();
	private ITILicenseListener listener;
	private OAuthLogInDialogBridge logInDialog; 
	private OAuthProxyDialogBridge proxyDialog;
	private LicenseStorageHandler storageHandler;
	private TIRefreshHandler refreshHandler;
	/**
	 * Defaults to true and is passed to LoginHandler, so it must be set before initializeFlow to
	 * affect the login.
	 */
	private boolean uiFlow = true;

	public LicenseMediator(ITILicenseListener listener, OAuthLogInDialogBridge logIn, OAuthProxyDialogBridge proxy) {
		this.listener = listener;
		this.logInDialog = logIn;
		this.proxyDialog = proxy;
		// The account path is read once here; later config changes do not move the storage
		// location.
		this.storageHandler = new LicenseStorageHandler(LicenseConfig.getInstance().getAcctPath());
	}

	public void setIsUIFlow(boolean uiFlow) {
		this.uiFlow = uiFlow;
	}

	public boolean getIsUIFlow() {
		return this.uiFlow;
	}

	/**
	 * Logout failures are only logged; both callers have already cleared the session before
	 * calling this, and they get no signal back.
	 */
	private static void performLogout () {
		TILicenseLogger.logDetail(logTag, "Going to start the logout flow");

		LogoutHandler logOutHandler = new LogoutHandler();
		try {
			logOutHandler.obtainOAuthInformation();
		} catch(OAuthException e) {
			TILicenseLogger.logDetail(logTag, "Could not execute logout call: " + e.getMessage());
		}
	}

	/**
	 * Returns true only when a session is established and the refresh handler was started here. On
	 * a TILicenseException or a cancelled login, the listener receives an error or false before
	 * false is returned.
	 */
	public boolean initializeFlow () {
		TILicenseLogger.logInfo(logTag, "Starting LM process");

		try {		
			//Offline Session
			boolean loadFileInformation = this.storageHandler.readLicenseInfo(LicenseConfig.getInstance().getHardwareID());

			//Continue Session
			boolean continueSession = false;
			// A stored file that reads successfully lets the app try to continue. Otherwise any
			// leftover file is deleted, so the login path starts from empty storage.
			if (loadFileInformation) {
				TILicenseLogger.logDetail(logTag, "License Information found and valid");
				continueSession = true;
			} else {
				boolean deleteProcessStatus = deleteLicenseInformationAction(this.storageHandler);
				TILicenseLogger.logDetail(logTag, "Continue Session Delete: " + deleteProcessStatus);
			}

			if (continueSession) {
				try {
					TILicenseLogger.logDetail(logTag, "Start Continue Session Refresh");		
					final AuthTokenData authData = LicenseStoreData.getInstance().getAuthTokenData();
					// Both the token and the license are refreshed unconditionally here, unlike
					// refreshAction, which consults the validator first.
					final AuthTokenData updatedAuthData = refreshAuthorization(authData);
					refreshLicenseSession(updatedAuthData);
					final boolean saveStatus = saveLicenseInformationAction(this.storageHandler);
					TILicenseLogger.logDetail(logTag, "Continue Session Refresh Save: " + saveStatus);
				} catch (TILicenseException ex) {
					TILicenseLogger.logError(logTag, "Continue Session: Could not refresh lic");

					//Some error occurred that could not be resolved. Lisence is corrupted or expired. 
					if (ex.getErrorType() != TILicenseException.LicenseErrorType.ENTITLEMENT_ERROR && !LicenseStoreData.getInstance().getLicenseData().isOffSessExp()) {
						// The token may have changed during the failed attempt, so it is saved
						// here to keep the newer token persisted even though the license refresh
						// failed.
						if (LicenseStoreData.getInstance().isTokenUpdated()) {
							//Just to keep the information up-to-date
							//The only information that can be changed
							//- Refresh Token
							TILicenseLogger.logDetail(logTag, "Authorization updated: trying to save information");
							final boolean saveStatus = saveLicenseInformationAction(this.storageHandler);
							TILicenseLogger.logDetail(logTag, "Continue Session Auth Refresh Save: " + saveStatus);
						}

						TILicenseLogger.logDetail(logTag, "Application will launch as if offline");
						continueSession = true;
					} else {
						//Error occurred and the license is no longer valid
						boolean licenseDelete = deleteLicenseInformationAction(this.storageHandler);

						// The error is reported only when deletion succeeds; if the delete fails,
						// the user is sent to login instead.
						if (licenseDelete) {
							TILicenseError error = toLicenseError(ex);
							listener.validateLicenseResult(error);
							return false;
						}

						// Deletion failed: fall back to the login flow
						continueSession = false;
					}
				} finally {
					// Runs on every outcome of the resume attempt, including the early return, so
					// its token-updated state does not carry into later checks such as the one in
					// releaseLicenseFlow.
					LicenseStoreData.getInstance().restoreTokenUpdated();
				}
			}

			if (!continueSession) {
				// 1) if the license does not exist then go through login and license flow
				boolean flushSession = false;
				boolean proxyFlowError = false;

				// The proxy prompt runs only when a proxy is in use and needs authentication. Null
				// or invalid proxy data skips login entirely, which leaves flushSession false, so
				// the listener is told false.
				if (TIProxy.isProxyUsed()) {
					if (TIProxy.isProxyAuthRequired()) {
						final ProxyData proxyData = this.startProxyFlow();

						if (proxyData == null || proxyData.isInvalid()) {
							//close app
							proxyFlowError = true;
						}						
					}
				}

				if (!proxyFlowError) {

					TILicenseLogger.logDetail(logTag, "Going to start the login flow");

					final LoginHandler loginHandler = new LoginHandler(this.logInDialog, this.uiFlow);
					LoginData loginData = loginHandler.obtainOAuthInformation();

					// Null login data skips everything below and ends in the false result after
					// this block.
					if (loginData != null) {
						TILicenseLogger.logDetail(logTag, "LoginData: " + loginData);

						// retrieve the public key
						TILicenseLogger.logDetail(logTag, "Public Key Action");
						PublicKeyHandler publicKeyHandler = new PublicKeyHandler();
						PKData pKData = publicKeyHandler.initPublicKey();

						// The JWT decoder must be initialized before authorization. A missing key
						// or a failed initialization is reported as a network failure with the
						// close action, through the outer catch.
						if (pKData == null || !LicenseConfig.getInstance().initializeJWTDecoder(pKData)) {
							TILicenseLogger.logError(logTag, "Unable to set up decoder");
							throw new TILicenseException(LicenseErrorCode.TI_NetworkFailure, "Failed to set up decoder", LicenseErrorAction.CLOSE_ACTION);
						}

						// run the authorization
						final AuthorizationRequest authReq = new AuthorizationRequest(loginData);
						final AuthTokenData authToken = this.authorizationAction(authReq);
						final LicenseData licenseData = this.licenseConsumptionAction(authToken);

						// The data must be in the store before saving, because
						// saveLicenseInformationAction reads from the store rather than from these
						// locals.
						LicenseStoreData.getInstance().setData(authToken, licenseData, pKData);

						final boolean processStatus = saveLicenseInformationAction(this.storageHandler);

						if (processStatus) {
							flushSession = true;
						} else {
							// A new login whose save fails is reported as a storage error with the
							// sign-out action through the outer catch, so the listener never
							// receives true for it.
							throw new TILicenseException(LicenseErrorCode.TI_StorageError, "Failed to save information", LicenseErrorAction.SIGNOUT_ACTION);
						}
					}
				}

				//Cancel application
				if (!flushSession) {
					TILicenseLogger.logDetail(logTag, "No actions from login process");
					listener.validateLicenseResult(false);
					return false;
				}
			}

			//Setup and Start Refresh Process.
			this.refreshHandler = new TIRefreshHandler(this.listener, this.storageHandler);

			boolean refreshStarted = false;
			if (!this.refreshHandler.isAlive()) {
				this.refreshHandler.start();
				refreshStarted = true;
			}

			// If the handler was already alive, false is returned without notifying the listener.
			if(!refreshStarted) {
				return false;
			}

			// Recorded only once the refresh handler has started, just before the listener is told
			// the startup succeeded.
			LicenseStoreData.getInstance().setLastRefreshTime(Instant.now());//Start Refresh

			listener.validateLicenseResult(true);
			return true;
		} catch (TILicenseException ex) {		
			// Catches failures from the file read, the resumed refresh path, decoder setup,
			// authorization, consumption and save alike; all of them end with the error sent to
			// the listener and false returned.
			TILicenseLogger.logDetail(logTag, "Initialize Error");

			final TILicenseError error = toLicenseError(ex);	    	
			listener.validateLicenseResult(error);
		}

		return false;
	}

	public EntitlementInformation getEntitlementInformation() {
		TILicenseLogger.logInfo(logTag, "Obtain Entitlement Information");
		return LicenseStoreData.getInstance().getEntitlementInformation();
	}

	/**
	 * Shuts the refresh handler down before deleting stored data. It returns true whatever the
	 * delete result is, and releaseLicenseFlow uses that value as its delete flag.
	 */
	private boolean clearSession() {
		if (this.refreshHandler != null && this.refreshHandler.isAlive()) {
			this.refreshHandler.shutdown();
		}

		deleteLicenseInformationAction(this.storageHandler);

		return true;
	}

	/**
	 * Returns null when the release handler returns without throwing. Otherwise it returns an
	 * error built from the exception. Refreshing is paused first and restored only on the paths
	 * that keep the session.
	 */
	public TILicenseError releaseLicenseFlow() {
		TILicenseLogger.logInfo(logTag, "Starting release process");

		if (this.refreshHandler != null && this.refreshHandler.isAlive()) {
			this.refreshHandler.pause();
		}

		try {
			//Run refresh if needed
			TILicenseLogger.logInfo(logTag, "Start Release Refresh Process");
			final AuthTokenData authTokenData = LicenseStoreData.getInstance().getAuthTokenData();
			final LicenseData licenseData = LicenseStoreData.getInstance().getLicenseData();
			// Only the token is refreshed, if due, so the release call uses a current
			// authorization; the license session is not refreshed here.
			if (AuthorizationValidator.validateAuthorizationRefresh(authTokenData, licenseData, Instant.now())) {
				refreshAuthorization(authTokenData);
			}
		} catch (TILicenseException ex) {
			// A network failure keeps the offline session, downgrades the action to NO_ACTION and
			// resumes refreshing. Any other error clears the session. Either way, release stops
			// and the error is returned.
			if (ex.getErrorCode().equals(LicenseErrorCode.TI_NetworkFailure)) {
				ex.setErrorAction(LicenseErrorAction.NO_ACTION);
				//Continue with process. Did not delete offline session
				if (this.refreshHandler != null) {
					this.refreshHandler.restore();
				}
			} else {
				clearSession();
			}

			return toLicenseError(ex);
		}

		try {
			TILicenseLogger.logDetail(logTag, "Going to release license");

			ReleaseHandler releaseHandler = new ReleaseHandler();
			boolean processStatus = releaseHandler.initReleaseFlow();

			// When the release handler returns false, nothing is cleared and null is still
			// returned.
			if (processStatus) {
				clearSession();	
				performLogout();
			}
		} catch (TILicenseException ex) {
			boolean delete = false;

			// If the token changed, it is saved. A failed save turns the error into a storage
			// error with sign-out and clears the session. Otherwise, the original error is
			// returned and refreshing is restored.
			if (LicenseStoreData.getInstance().isTokenUpdated()) {
				final boolean saveStatus = saveLicenseInformationAction(this.storageHandler);

				if (!saveStatus) {					
					ex.setErrorCode(LicenseErrorCode.TI_StorageError);
					ex.setErrorAction(LicenseErrorAction.SIGNOUT_ACTION);

					delete = clearSession();
				}
			}

			final TILicenseError error = toLicenseError(ex);

			if (!delete && this.refreshHandler != null) {
				this.refreshHandler.restore();
			}

			return error;
		}

		return null;
	}

	/**
	 * Local data is cleared first, then the logout call runs; logout errors are only logged.
	 */
	public void logoutFlow() {
		clearSession();
		performLogout();
	}

	/**
	 * Waits for an in-flight refresh to finish before shutting the handler down. It then does one
	 * final license session refresh with the stored token and saves it; failures are only logged.
	 * The final refresh runs even when no handler was ever started, and no authorization refresh
	 * is attempted.
	 */
	public void closeRefreshFlow() {
		TILicenseLogger.logInfo(logTag, "Starting Close refresh process");

		try {
			if (this.refreshHandler != null && this.refreshHandler.isAlive()) {
				if (this.refreshHandler.isRefreshExecuting()) {
					TILicenseLogger.logDetail(logTag, "Refresh process is executing. Waiting to be completed");
					boolean status = this.refreshHandler.waitForCompletion();

					TILicenseLogger.logDetail(logTag, "Status: " + status);
				}

				this.refreshHandler.shutdown();
			}

			TILicenseLogger.logDetail(logTag, "Start Close Refresh Process");		
			final AuthTokenData authData = LicenseStoreData.getInstance().getAuthTokenData();
			refreshLicenseSession(authData);
			saveLicenseInformationAction(this.storageHandler);
		} catch (TILicenseException e) {
			TILicenseLogger.logError(logTag, "Failed to perform refresh process at close: " + e.getErrorCode());
		}
	}

	public void cancelRefreshProcess() {
		TILicenseLogger.logDetail(logTag, "Canceling Refresh");
		if (this.refreshHandler != null && this.refreshHandler.isAlive()) {
			this.refreshHandler.shutdown();
		}
	}

	/**
	 * Repeatedly asks the proxy dialog for credentials and installs each as the authenticator
	 * until TIProxy no longer requires authentication. reAuth is false for the first prompt and
	 * true on retries. It returns the last data obtained, which is null or invalid if the handler
	 * produced nothing usable.
	 */
	public ProxyData startProxyFlow() {
		boolean reAuth = false;
		ProxyData proxyData = null;

		do {
			TILicenseLogger.logDetail(logTag, "Going to start the proxy authentication flow");

			final ProxyAuthHandler proxyHandler = new ProxyAuthHandler(this.proxyDialog);
			proxyData = proxyHandler.obtainProxyAuthInformation(reAuth);

			if (proxyData == null || proxyData.isInvalid()) {
				break;
			}

			TIProxy.setAuthenticator(proxyData);
			reAuth = TIProxy.isProxyAuthRequired();
		} while(reAuth);

		return proxyData;
	}
}
