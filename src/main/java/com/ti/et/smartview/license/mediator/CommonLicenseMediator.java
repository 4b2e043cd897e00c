/*
 * Runs the authorization and license consumption flows and writes their results into the shared
 * LicenseStoreData instance. refreshAction reads the stored token and license and asks
 * AuthorizationValidator whether the token must be refreshed at the given time. If so,
 * refreshAuthorization builds a refresh request, runs the authorization flow and stores the new
 * token. After that, refreshLicenseSession always runs with whichever token is current and stores
 * the new license data. Save and delete are delegated to a caller-supplied LicenseStorageHandler,
 * and save pulls the token, license and key data from the store.
 */
package com.ti.et.smartview.license.mediator;

import com.ti.et.smartview.license.authorization.AuthorizationHandler;
import com.ti.et.smartview.license.authorization.AuthorizationValidator;
import com.ti.et.smartview.license.authorization.request.AuthorizationRefreshRequest;
import com.ti.et.smartview.license.authorization.request.AuthorizationRequestModel;
import com.ti.et.smartview.license.consumption.LicenseConsumptionHandler;
import com.ti.et.smartview.license.errors.TILicenseError;
import com.ti.et.smartview.license.exceptions.TILicenseException;
import com.ti.et.smartview.license.model.AuthTokenData;
import com.ti.et.smartview.license.model.LicenseData;
import com.ti.et.smartview.license.model.LicenseStoreData;
import com.ti.et.smartview.license.model.PKData;
import com.ti.et.smartview.license.storage.LicenseStorageHandler;
import com.ti.et.smartview.license.utils.TILicenseLogger;

import java.time.Instant;

public class CommonLicenseMediator {
	private static final String logTag = CommonLicenseMediator.class.getName();

	/**
	 * Only the exception's error code and error action are carried into the error object passed to
	 * listeners; the message is not included.
	 */
	protected static TILicenseError toLicenseError (TILicenseException ex) {
		return new TILicenseError(ex.getErrorCode(), ex.getErrorAction());
	}

	/**
	 * The new token is stored before it is returned, so later reads of the store (such as
	 * saveLicenseInformationAction) see it. If authorizationAction throws, the stored token is
	 * left unchanged.
	 */
	protected final AuthTokenData refreshAuthorization(AuthTokenData authToken) throws TILicenseException {
		TILicenseLogger.logDetail(logTag, "Updating Authorization");

		final AuthorizationRequestModel authReq = createAuthRefreshRequest(authToken);
		final AuthTokenData refreshedAuth = authorizationAction(authReq);
		LicenseStoreData.getInstance().setAuthTokenData(refreshedAuth);

		return refreshedAuth;
	}

	/**
	 * Uses the token passed in rather than the stored one, so a caller can hand over a freshly
	 * refreshed token. The store's license data is replaced only when consumption returns without
	 * throwing.
	 */
	protected final void refreshLicenseSession(AuthTokenData authToken) throws TILicenseException {
		TILicenseLogger.logDetail(logTag, "Updating License Session");

		final LicenseData refreshedLicense = licenseConsumptionAction(authToken);
		LicenseStoreData.getInstance().setLicenseData(refreshedLicense);
	}
	
	/**
	 * This is a public, overridable factory, so a subclass can change the request that
	 * refreshAuthorization sends.
	 */
	public AuthorizationRefreshRequest createAuthRefreshRequest(AuthTokenData authToken) {
		return new AuthorizationRefreshRequest(authToken);
	}

	public AuthTokenData authorizationAction(AuthorizationRequestModel authorizationReq) throws TILicenseException {
		TILicenseLogger.logDetail(logTag, "Going to start the Authorization Token flow");

		AuthorizationHandler authHandler = new AuthorizationHandler();
		return authHandler.initAuthorizationFlow(authorizationReq);
	}

	public LicenseData licenseConsumptionAction(AuthTokenData authTokenData) throws TILicenseException {
		TILicenseLogger.logDetail(logTag, "Going to start the License Consumption Flow");

		LicenseConsumptionHandler licenseHandler = new LicenseConsumptionHandler();
		return licenseHandler.initLicenseConsumptionFlow(authTokenData);
	}
	
	/**
	 * Saves whatever the store currently holds, without checking any of the three values, and
	 * returns the storage handler's result unchanged.
	 */
	public boolean saveLicenseInformationAction(LicenseStorageHandler storeHandler) {
		TILicenseLogger.logDetail(logTag, "Initializing Save Process");

		AuthTokenData authTokenData = LicenseStoreData.getInstance().getAuthTokenData();
		LicenseData licenseData = LicenseStoreData.getInstance().getLicenseData();		
		PKData pkData = LicenseStoreData.getInstance().getPKData();
		return storeHandler.saveLicenseInfo(authTokenData, licenseData, pkData);
	}

	public boolean deleteLicenseInformationAction(LicenseStorageHandler storeHandler) {
		TILicenseLogger.logDetail(logTag, "Initializing delete process");

		return storeHandler.deleteLicenseInfo();
	}

	/**
	 * Synchronized on the mediator, so two refreshes on the same instance cannot interleave their
	 * token and license updates.
	 */
	public synchronized void refreshAction(Instant refreshTime) throws TILicenseException {
		TILicenseLogger.logInfo(logTag, "Start Refresh Process");

		final AuthTokenData authTokenData = LicenseStoreData.getInstance().getAuthTokenData();
		final LicenseData licenseData = LicenseStoreData.getInstance().getLicenseData();
		// Starts as the stored token, so the license session refresh below still runs when the
		// validator says no authorization refresh is needed.
		AuthTokenData refreshedAuth = authTokenData;
		final boolean refreshAuthFlag = AuthorizationValidator.validateAuthorizationRefresh(authTokenData, licenseData, refreshTime);
		if (refreshAuthFlag) {
			refreshedAuth = refreshAuthorization(authTokenData);
		}

		refreshLicenseSession(refreshedAuth);
	}
}
