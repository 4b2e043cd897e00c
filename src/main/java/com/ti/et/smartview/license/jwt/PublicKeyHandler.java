/*
 * Downloads the RSA public key used for token verification and turns it into PKData. initPublicKey
 * passes the configured endpoint, form and no-cache headers, and the shared REST client to
 * fetchPublicKey. fetchPublicKey issues a GET, takes the "keys" text with its brackets removed,
 * parses it through TIJsonAPI and checks it before returning it.
 */
package com.ti.et.smartview.license.jwt;

import com.ti.et.smartview.license.config.LicenseConfig;
import com.ti.et.smartview.license.errors.LicenseErrorAction;
import com.ti.et.smartview.license.errors.LicenseErrorCode;
import com.ti.et.smartview.license.exceptions.RestException;
import com.ti.et.smartview.license.exceptions.TIJsonException;
import com.ti.et.smartview.license.exceptions.TILicenseException;
import com.ti.et.smartview.license.json.TIJsonAPI;
import com.ti.et.smartview.license.json.TIJsonObject;
import com.ti.et.smartview.license.model.PKData;
import com.ti.et.smartview.license.rest.TIRestCreator;
import com.ti.et.smartview.license.utils.TILicenseLogger;

import java.util.LinkedHashMap;
import java.util.Map;

public class PublicKeyHandler {

    private static final String TAG = PublicKeyHandler.class.getName();

    /**
     * Fetch Public Key based on parameters supplied
     * @param url - Rest Call Endpoint
     * @param header - header inputs required
     * @return PKData Object
     */
    private PKData fetchPublicKey(String url, Map<String, String> header, TIRestCreator tiRestCreator) throws TILicenseException {
        TIJsonObject response = null;
        PublicKeyResponse pkResponse = null;
        String result;

        try{
            response = tiRestCreator.executeGetCall(url, header);
        } catch (RestException | TIJsonException e){
            // Network failures get CLOSE_ACTION and every other failure gets SIGNOUT_ACTION; the
            // same exception is then rethrown, so its error code is kept.
            if(e.getErrorCode().equals(LicenseErrorCode.TI_NetworkFailure)) e.setErrorAction(LicenseErrorAction.CLOSE_ACTION);
            else e.setErrorAction(LicenseErrorAction.SIGNOUT_ACTION);
            throw e;
        }

        if (response != null){
            // Removing the brackets turns a one-key array such as [{"kty":"RSA",...}] into the
            // object text {"kty":"RSA",...}. A missing "keys" entry gives an empty string.
            result = response.getJsonStringValueByKey("keys").replace("[", "").replace("]", "");
            if (result.isEmpty()) {
                TILicenseLogger.logDetail(TAG, "PK response does not contain specific format");
                pkResponse = null;
            } else {
                TIJsonObject jsonObject;
                // Returns null when no JSON handler is registered with TIJsonAPI.
                jsonObject = TIJsonAPI.parseStringToJson(result);
                if (jsonObject == null){
                    TILicenseLogger.logDetail(TAG, "PK response invalid");
                    pkResponse = null;
                } else {
                    pkResponse = new PublicKeyResponse();
                    pkResponse.initialize(jsonObject);
                }
            }
            // A key is accepted only with a non-empty exponent and modulus and a kty of RSA;
            // anything else is raised as a sign-in init error with a sign-out action.
            if (pkResponse != null && pkResponse.validatePK()) {
                return new PKData(pkResponse);
            } else {
                TILicenseLogger.logDetail(TAG, "Invalid PK");
                throw new TILicenseException(LicenseErrorCode.TI_SignInInitError,"Invalid PK", LicenseErrorAction.SIGNOUT_ACTION);
            }
        }
        // Reached only when the REST call gave no response, so the caller gets null rather than an
        // exception.
        return null;
    }

    /**
     * Rest Call to gather information required to initialize the decode verification
     * @return PKData Object
     */
    public PKData initPublicKey() throws TILicenseException {

        Map<String, String> headers = new LinkedHashMap<>();
        headers.put("Content-Type", "application/x-www-form-urlencoded");
        headers.put("Cache-Control", "no-cache");

        return fetchPublicKey(LicenseConfig.getInstance().obtainPKEndpoint(), headers, TIRestCreator.getInstance());
    }
}
