package com.ti.et.smartview.license.json;

import com.ti.et.smartview.license.exceptions.TIJsonException;

import java.util.Map;

/**
 * Parsing strategy installed through TIJsonAPI.init. TIJsonImplementation backs it with org.json
 * and returns TIJsonObject wrappers over a key-to-value map.
 */
public interface JsonHandler {

    /**
     * Parsing Json String to Json Object
     * @param jsonString
     * @return Json Object
     */
    TIJsonObject parseStringToJson(String jsonString) throws TIJsonException;

    /**
     * Parsing Map Object to Json Object
     * @param map - Map Object
     * @return - Json Object
     */
    TIJsonObject parseMapToJson(Map<String, Object> map);

    /**
     * Parse Map Object to Json Object
     * @param map - Map Object
     * @param restResponse - Rest response
     */
    TIJsonObject parseMapToJson(Map<String, Object> map, String restResponse);
}
