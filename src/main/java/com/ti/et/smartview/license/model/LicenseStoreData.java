/*
 * Keeps one process-wide instance holding the current token, license and key data. Each token and
 * license update is mirrored into a single EntitlementInformation, so its display getters see the
 * latest values. setAuthTokenData also raises tokenUpdated, which stays true until
 * restoreTokenUpdated; neither setData overload touches the flag. clearData drops the held data
 * but leaves EntitlementInformation with the last values pushed to it.
 */
package com.ti.et.smartview.license.model;

import java.time.Instant;

/**
 * Store in memory the AuthTokenData information and PKI decoded BusinessInformation.
 */

public class LicenseStoreData {

	private static LicenseStoreData instance;

	private AuthTokenData authTokenData;
	private LicenseData licenseData;
	private PKData pkData;
	private EntitlementInformation entitlementInformation;
	private boolean tokenUpdated;  /* Enable when the tokens are obtained or refreshed */

	private LicenseStoreData() {
		entitlementInformation = new EntitlementInformation();
		/* Private constructor to prevent instantiation. */
	}

	/**
	 * Lazily creates the instance; synchronized so that concurrent first calls cannot create two.
	 */
	public static synchronized LicenseStoreData getInstance() {
		if (instance == null) {
			instance = new LicenseStoreData();
		}
		return instance;
	}

	public AuthTokenData getAuthTokenData() {
		return authTokenData;
	}

	public LicenseData getLicenseData() {
    	return licenseData;
	}

	public PKData getPKData() {
		return pkData;
	}

	public EntitlementInformation getEntitlementInformation() {
		return entitlementInformation;
	}

	public void setAuthTokenData(AuthTokenData authTokenData) {
		this.tokenUpdated = true;
		this.authTokenData = authTokenData;
		syncAuthTokenData(authTokenData);
	}

	public void setLicenseData(LicenseData licenseData) {
		this.licenseData = licenseData;
		syncLicenseData(licenseData);
	}

	public boolean isTokenUpdated() {
		return tokenUpdated;
	}

	private void syncAuthTokenData(AuthTokenData authTokenData) {
		this.entitlementInformation.setAuthTokenData(authTokenData);
	}

	private void syncLicenseData(LicenseData licenseData) {
		this.entitlementInformation.setLicenseData(licenseData);
	}

	/**
	 * pkData is not mirrored, because EntitlementInformation has no field for it.
	 */
	private void syncData(AuthTokenData authTokenData, LicenseData licenseData) {
		syncAuthTokenData(authTokenData);
		syncLicenseData(licenseData);
	}

	public void setData(AuthTokenData authTokenData, LicenseData licenseData) {
		this.authTokenData = authTokenData;
		this.licenseData = licenseData;
		syncData(authTokenData, licenseData);
	}

	public void setData(AuthTokenData authTokenData, LicenseData licenseData, PKData pkData) {
		this.authTokenData = authTokenData;
		this.licenseData = licenseData;
		this.pkData = pkData;
		syncData(authTokenData, licenseData);
	}

	/* Clear the store. The entitlementInformation stores the last known session information */
	public void clearData() {
		authTokenData = null;
		licenseData = null;
		// tokenUpdated keeps its current value when the store is cleared.
		pkData = null;
	}

	/* Update the lastRefreshTime */
	public void setLastRefreshTime(Instant lastRefreshTime) {
		entitlementInformation.setLastRefreshTime(lastRefreshTime);
	}
	
    public void restoreTokenUpdated() {
    	this.tokenUpdated = false;
    }

}
