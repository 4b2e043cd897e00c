/*
 * Runs the license consumption request. It builds a URL carrying the feature name and hardware
 * fingerprint, posts it with the caller's bearer token through TIRestCreator, decodes the returned
 * JWT into a TIJsonObject and validates it into LicenseData. Each failure it detects is thrown as
 * a TILicenseException whose error action is CLOSE_ACTION for a network failure and SIGNOUT_ACTION
 * otherwise. The feature name, hardware ID and license endpoint all come from the LicenseConfig
 * singleton, so setProduct and setHardwareID must have run first.
 */
package com.ti.et.smartview.license.consumption;

import com.ti.et.smartview.license.config.LicenseConfig;
import com.ti.et.smartview.license.config.hw.HardwareID;
import com.ti.et.smartview.license.errors.LicenseErrorAction;
import com.ti.et.smartview.license.errors.LicenseErrorCode;
import com.ti.et.smartview.license.exceptions.LicenseConsumptionException;
import com.ti.et.smartview.license.exceptions.RestException;
import com.ti.et.smartview.license.exceptions.TIJWTDecoderException;
import com.ti.et.smartview.license.exceptions.TIJsonException;
import com.ti.et.smartview.license.exceptions.TILicenseException;
import com.ti.et.smartview.license.json.TIJsonAPI;
import com.ti.et.smartview.license.json.TIJsonObject;
import com.ti.et.smartview.license.jwt.TIJWTDecoderAPI;
import com.ti.et.smartview.license.model.AuthTokenData;
import com.ti.et.smartview.license.model.LicenseData;
import com.ti.et.smartview.license.rest.TIRestCreator;
import com.ti.et.smartview.license.utils.TILicenseLogger;
import com.ti.et.smartview.license.utils.TILicenseUtils;

import java.io.UnsupportedEncodingException;
import java.util.LinkedHashMap;
import java.util.Map;

public class LicenseConsumptionHandler {
    private static final String logTag = LicenseConsumptionHandler.class.getName();

    private static String buildConsumptionUrl(HardwareID hwId) throws LicenseConsumptionException {
        StringBuffer requestUrl = new StringBuffer();

        String figerprint = hwId.getHWIDString();
        if (figerprint == null) {
            TILicenseLogger.logDetail(logTag, "Cannot obtain figerprint");
            throw new LicenseConsumptionException(LicenseErrorCode.TI_FingerprintError, "Cannot obtain fingerprint",
                    LicenseErrorAction.SIGNOUT_ACTION);
        }

        try {
            requestUrl.append(LicenseConfig.getInstance().obtainLicenseEndpoint());
            requestUrl.append("?").append(TILicenseUtils.encode(LicenseConfig.getInstance().getFeatureName()));
            requestUrl.append("&consumptionMode=cache");
            requestUrl.append("&hw=").append(TILicenseUtils.encode(figerprint));
        } catch (UnsupportedEncodingException e) {
            TILicenseLogger.logDetail(logTag, "Cannot generate License Consumption URL: " + e.getMessage());
            throw new LicenseConsumptionException(LicenseErrorCode.TI_LicenseError,
                    "Cannot generate License consumption URL", LicenseErrorAction.SIGNOUT_ACTION, e);
        }

        TILicenseLogger.logDetail(logTag, "License Consumption URL: " + requestUrl.toString());
        return requestUrl.toString();
    }

    private LicenseData requestLicense(HardwareID hardwareHandle, String requestUrl, Map<String, String> headers,
    		TIRestCreator restCreator) throws TILicenseException {
    	
    	TIJsonObject loginJson = null;
    	String consumptionResponse;
        try {
        	consumptionResponse = restCreator.executePostCallToken(requestUrl, headers);
        } catch (RestException restException) {
        	// A network failure is mapped to CLOSE_ACTION and any other REST error code to
        	// SIGNOUT_ACTION. The same exception object is then rethrown carrying that action.
        	if (restException.getErrorCode().equals(LicenseErrorCode.TI_NetworkFailure)) {
        		restException.setErrorAction(LicenseErrorAction.CLOSE_ACTION);
        	} else {
        		restException.setErrorAction(LicenseErrorAction.SIGNOUT_ACTION);
        	}
        	
        	throw restException;
        }
        
        try {
            Map decodedJWT;
            // A null decoded map leaves loginJson null, which ends in the "No valid license"
            // branch below. The raw token string is passed along so LicenseResponse can keep it as
            // the original response.
            decodedJWT = TIJWTDecoderAPI.decodeToken(consumptionResponse);
            
            if (decodedJWT != null) {
            	loginJson = TIJsonAPI.parseMapToJson(decodedJWT, consumptionResponse);
            }
        } catch (TIJWTDecoderException e) {
            TILicenseLogger.logDetail(logTag, "Error Decoding License");
            throw new LicenseConsumptionException(LicenseErrorCode.TI_TokenFormatError, "Invalid response param",
                    LicenseErrorAction.SIGNOUT_ACTION, e);
        }

        if (loginJson != null) {
            // Any claim key containing "error" counts as a refusal and skips field validation.
            if (LicenseValidator.validateLicenseElements(loginJson)) {
                LicenseResponse licenseResponse = new LicenseResponse();
                licenseResponse.initialize(loginJson);

                // This form checks only the fields: non-empty lic, iss and jti, a hw matching this
                // machine, the feature flag true, and positive time values. The ibb–ibe window is
                // not checked here.
                if (!licenseResponse.validateLicense(hardwareHandle)) {
                    TILicenseLogger.logDetail(logTag, "Invalid Response in Consumption");
                    throw new LicenseConsumptionException(LicenseErrorCode.TI_TokenFormatError, "Invalid response param",
                            LicenseErrorAction.SIGNOUT_ACTION);
                } else {
                    return new LicenseData(licenseResponse);
                }
            } else {
                TILicenseLogger.logDetail(logTag, "Error Response in Consumption");
                // The server's code is read from the claim named after the feature plus
                // "_errorCode", for example TI-SmartView_CE-T_errorCode, and becomes the
                // exception's error code.
                String errorCode = loginJson
                        .getJsonStringValueByKey(LicenseConfig.getInstance().getFeatureName() + "_errorCode");
                throw new LicenseConsumptionException(errorCode, "Account does not have access to license",
                        LicenseErrorAction.SIGNOUT_ACTION);
            }
        } else {
            TILicenseLogger.logDetail(logTag, "No valid license");
            throw new LicenseConsumptionException(LicenseErrorCode.TI_TokenFormatError, "Invalid response param",
                    LicenseErrorAction.SIGNOUT_ACTION);
        }
    }

    /**
     * The access token from authData becomes the Bearer credential. A LinkedHashMap keeps the
     * headers in this insertion order.
     */
    public LicenseData initLicenseConsumptionFlow(AuthTokenData authData) throws TILicenseException {

        Map<String, String> requestHeaders = new LinkedHashMap<>();
        requestHeaders.put("Content-Type", "application/x-www-form-urlencoded");
        requestHeaders.put("Authorization", "Bearer " + authData.getAccessToken());
        requestHeaders.put("Cache-Control", "no-cache");

        // getHardwareID is null until LicenseConfig.setHardwareID has run, and a null here makes
        // buildConsumptionUrl throw NullPointerException. The same HardwareID is then passed on
        // for validation.
        String requestUrl = buildConsumptionUrl(LicenseConfig.getInstance().getHardwareID());
        

        return requestLicense(LicenseConfig.getInstance().getHardwareID(), requestUrl, requestHeaders, TIRestCreator.getInstance());
    }

}
