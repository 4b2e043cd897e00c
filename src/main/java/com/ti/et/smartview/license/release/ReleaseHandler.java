package com.ti.et.smartview.license.release;

import com.ti.et.smartview.license.config.LicenseConfig;
import com.ti.et.smartview.license.errors.LicenseErrorAction;
import com.ti.et.smartview.license.errors.LicenseErrorCode;
import com.ti.et.smartview.license.exceptions.ReleaseException;
import com.ti.et.smartview.license.exceptions.RestException;
import com.ti.et.smartview.license.exceptions.TIJsonException;
import com.ti.et.smartview.license.exceptions.TILicenseException;
import com.ti.et.smartview.license.json.TIJsonObject;
import com.ti.et.smartview.license.model.AuthTokenData;
import com.ti.et.smartview.license.model.LicenseData;
import com.ti.et.smartview.license.model.LicenseStoreData;
import com.ti.et.smartview.license.rest.TIRestCreator;
import com.ti.et.smartview.license.utils.TILicenseLogger;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Handler that will contain the logic for Release flow.
 */
public class ReleaseHandler {
	/** Holds the class name for logging purposes. */
	private static final String logTag = ReleaseHandler.class.getName();

	/**
	 * Execute the corresponding HTTPS POST call to the release service.
	 * 
	 * @param restUrl
	 *            Service URL that will be used for the POST call.
	 * @param headers
	 *            List of elements that will be send in the header of the 
	 *            request transaction.
	 * @param creator
	 *            Rest creator instance to perform the operation.
	 * @return Whether or not the operation can continue with the current 
	 *         information.
	 * @throws TILicenseException
	 *             Exception thrown if the condition failed to continue the 
	 *             normal operation.
	 */
	private boolean executeReleasePost(String restUrl, Map<String, String> headers, TIRestCreator creator) throws TILicenseException {
		TIJsonObject objRelease = null;

		try {
			objRelease = creator.executePostCall(restUrl, headers);
		} catch (RestException | TIJsonException licExc) {
			// Network failures keep their code with no action; any other failure becomes a forced
			// sign-out, and its original code goes into the message.
			if (licExc.getErrorCode().equals(LicenseErrorCode.TI_NetworkFailure)) {
				licExc.setErrorAction(LicenseErrorAction.NO_ACTION);
			} else {
				licExc.setExceptionMessage(licExc.getErrorCode().toString());
				licExc.setErrorCode(LicenseErrorCode.TI_SignOutError);
				licExc.setErrorAction(LicenseErrorAction.FORCE_SIGNOUT_ACTION);
			}

			throw licExc;
		}
		
		/* Validate the generated response. */
		LicenseData licData = LicenseStoreData.getInstance().getLicenseData();

		// The response is checked against the license held now, not against the one used to build
		// the URL.
		if (ReleaseValidator.validateRelease(objRelease, licData)) {
			return true;
		}
		
		throw new ReleaseException(LicenseErrorCode.TI_SignOutError, "Invalid Release Data",
			LicenseErrorAction.FORCE_SIGNOUT_ACTION);
	}

	/**
	 * Initializes the Release flow by performing the in-order operations.
	 * 
	 * @return Whether or not is safe to continue.
	 * @throws TILicenseException
	 *             Exception thrown if the condition failed to continue the 
	 *             normal operation.
	 */
	public boolean initReleaseFlow() throws TILicenseException {
		AuthTokenData authData = LicenseStoreData.getInstance().getAuthTokenData();
		
		Map<String, String> headers = new LinkedHashMap<>();
		headers.put("Content-Type", "application/x-www-form-urlencoded");
		// Calls getAccessToken directly, so auth data must be present before release.
		headers.put("Authorization", "Bearer " + authData.getAccessToken());
		headers.put("Cache-Control", "no-cache");

		LicenseData licData = LicenseStoreData.getInstance().getLicenseData();
		// The URL is built from the current license data, so that data must not be null.
		StringBuffer sb = new StringBuffer();
		sb.append(LicenseConfig.getInstance().obtainReleaseEndpoint());
		// The JTI is sent as a bare query key with "&release" after it. Example:
		// endpoint?abc&release.
		sb.append("?").append(licData.getJTI());
		sb.append("&release");
		
		TILicenseLogger.logDetail(logTag, "Release URL: " + sb.toString());
		
		return executeReleasePost(sb.toString(), headers, TIRestCreator.getInstance());
	}
}
