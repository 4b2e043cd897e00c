package com.ti.et.smartview.license.json;

import com.ti.et.smartview.license.utils.TILicenseLogger;

import java.util.Map;

/**
 * View over a parsed map. Each typed getter falls back to a default (null, "", false or -1) for a
 * missing key instead of throwing.
 */
public class TIJsonObject {

    private Map<String, Object> values;
    private String restResponse;

    /**
     * JSON Object Constructor
     * @param map - Parsed JSON Object values
     */
    public TIJsonObject(Map<String, Object> map) {
        this.values = map;
    }

    /**
     * JSON Object Constructor
     * @param map - Parsed JSON Object values
     * @param restResponse - JSON response
     */
    public TIJsonObject(Map<String, Object> map, String restResponse) {
        this.values = map;
        this.restResponse = restResponse;
    }

    /**
     * Gets Json values
     */
    public Map<String, Object> getJsonValues() {
        return values;
    }

    /**
     * Obtain JSON value by key
     * @param key - key value to get
     * @return Object
     */
    public Object getJsonValueByKey(String key) {

        Object value = null;
        if (values.containsKey(key)) {
            value = values.get(key);
        }
        return value;
    }

    /**
     * Obtain String JSON value by key
     * @param key - key value
     * @return String
     */
    public String getJsonStringValueByKey(String key) {

        String value = "";
        // A JSON null parsed by org.json is JSONObject.NULL, not Java null, so it comes back as
        // the text "null".
        if (values.containsKey(key) && values.get(key) != null) {
            value = String.valueOf(values.get(key));
        }
        return value;
    }

    /**
     * Obtain Boolean JSON value by key
     * @param key - key value
     * @return boolean
     */
    public boolean getJsonBooleanValueByKey(String key) {

        boolean value = false;
        if (values.containsKey(key)) {
            // Only "true", in any letter case, yields true. Missing keys, other text and "null"
            // all yield false.
            value = Boolean.valueOf(String.valueOf(values.get(key)));
        }
        return value;
    }

    /**
     * Obtain Integer JSON value by key
     * @param key - key value
     * @return int
     */
    public int getJsonIntValueByKey(String key) {

        int value = -1;
        if (values.containsKey(key)) {
            try{
                // -1 is also the result for a missing key, so use containsKey to tell the two
                // apart. Example: "42" gives 42, while "4.2", "null" or "2147483648" (overflow)
                // log and give -1.
                value = Integer.valueOf(String.valueOf(values.get(key)));
            } catch (NumberFormatException e){
                TILicenseLogger.logDetail(TIJsonObject.class.getName(), "Json value is not numeric");
            }
        }
        return value;
    }

    /**
     * Gets Rest Response
     */
    public String getRestResponse() {
        return restResponse;
    }

    /**
     * Check if JSON contains specific key
     * @param key - key value
     * @return boolean
     */
    public boolean containsKey(String key) {
        return values.containsKey(key);
    }
}
