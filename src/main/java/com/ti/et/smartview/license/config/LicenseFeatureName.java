/*
 * Maps each product variant to the feature name string that LicenseConfig.setProduct stores; that
 * string is also used as a key in license requests and responses.
 */
package com.ti.et.smartview.license.config;

public enum LicenseFeatureName {
	SV_CE_84 ("TI-SmartView_CE_TI-84_Plus"),
	SV_CE_83 ("TI-SmartView_CE_TI-83"),
	SV_CE_MP ("TI-SmartView_MathPrint"),
	SV_CE_T ("TI-SmartView_CE-T");

	private String featureName;

	private LicenseFeatureName(String featureName) {
		this.featureName = featureName;
	}

	public final String getFeatureName() {
		return featureName;
	}
}
