package com.ti.et.smartview.license.release;

import com.ti.et.smartview.license.json.TIJsonObject;
import com.ti.et.smartview.license.model.LicenseData;

/**
 * Class manager for the validation of the Release Response.
 */
public class ReleaseValidator {

	/**
	 * Private Constructor. Prevent instantiation
	 */
	private ReleaseValidator() {
	}

	/**
	 * Performs the validation of the release information related to the license data and
	 * validates the contents of the JSON.
	 * 
	 * @param objRelease JSON Object including the release information.
	 * @param licData License instance including all the information.
	 * @return Whether or not the license is successfully released.
	 */
	public static boolean validateRelease(TIJsonObject objRelease, LicenseData licData) {
		/* Check iss field. */
		if (objRelease.getJsonStringValueByKey("iss").isEmpty()
				|| !objRelease.getJsonStringValueByKey("iss").equals(licData.getISS())) {
			return false;
		}
		
		/* Check JTI field. */
		if (!objRelease.getJsonBooleanValueByKey(licData.getJTI())) {
			return false;
		}
		
		/* Check iat and exp fields. */
		if (objRelease.getJsonIntValueByKey("iat") <= 0
				|| objRelease.getJsonIntValueByKey("exp") <= 0) {
			return false;
		}
		
		return true;
	}

}
