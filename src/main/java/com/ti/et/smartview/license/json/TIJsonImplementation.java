package com.ti.et.smartview.license.json;

import com.ti.et.smartview.license.errors.LicenseErrorCode;
import com.ti.et.smartview.license.exceptions.TIJsonException;
import com.ti.et.smartview.license.utils.TILicenseLogger;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handler backed by org.json. Nested objects and arrays are stored as the JSONObject or JSONArray
 * instances themselves, not converted into maps or lists.
 */
public class TIJsonImplementation implements JsonHandler {

    private static final String TAG = TIJsonImplementation.class.getName();
    /**
     * Parsing Json String to Json Object
     * @param jsonString
     * @return Json Object
     */
    @Override
    public TIJsonObject parseStringToJson(String jsonString) throws TIJsonException {

        Map<String, Object> map;
        JSONObject jsonObj;

        try{
            jsonObj = new JSONObject(jsonString);
            // LinkedHashMap keeps the order in which getNames returned the keys, which need not
            // match the order in the source text.
            map = new LinkedHashMap<>();

            // getNames returns null for an empty object
            String[] names = JSONObject.getNames(jsonObj);
            if (names != null) {
                for (String key : names){
                    map.put(key, jsonObj.get(key));
                }
            }

        } catch (JSONException e){
            TILicenseLogger.logDetail(TAG, "Invalid Json String: " + e.getMessage() );
            // Any malformed text, including a top-level array, becomes a TIJsonException carrying
            // TI_NetworkFailure.
            throw new TIJsonException(LicenseErrorCode.TI_NetworkFailure, "Invalid Json String", e);
        }
        // The original text is kept alongside the map and is returned by getRestResponse.
        return new TIJsonObject(map, jsonString);
    }

    /**
     * Parsing Map Object to Json Object
     * @param map - Map Object
     * @return - Json Object
     */
    @Override
    public TIJsonObject parseMapToJson(Map<String, Object> map) {
        return new TIJsonObject(map);
    }

    /**
     * Parse Map Object to Json Object
     * @param map - Map Object
     * @param restResponse - Rest response
     */
    @Override
    public TIJsonObject parseMapToJson(Map<String, Object> map, String restResponse) {
        return new TIJsonObject(map, restResponse);
    }
}
