package com.ti.et.smartview.license.json;

import com.ti.et.smartview.license.exceptions.TIJsonException;

import java.util.Map;

/**
 * Static entry point that delegates to whichever JsonHandler was last passed to init.
 */
public class TIJsonAPI {
    private static JsonHandler handler;

    /**
     * Initialize the json implementation class.
     * @param jsonHandler - implementation json class
     */
    public static void init(JsonHandler jsonHandler) {
        // A later init replaces the handler for every caller.
        handler = jsonHandler;
    }

    /**
     * Parsing Json String to Json Object
     * @param jsonString
     * @return Json Object
     */
    public static TIJsonObject parseStringToJson(String jsonString) throws TIJsonException {
        TIJsonObject result = null;
        // Until init runs, every call returns null instead of throwing, so callers must check the
        // result for null.
        if (handler != null) result = handler.parseStringToJson(jsonString);
        return result;
    }

    /**
     * Parsing Map Object to Json Object
     * @param map - Map Object
     * @return - Json Object
     */
    public static TIJsonObject parseMapToJson(Map<String, Object> map) {
        TIJsonObject result = null;
        if (handler != null) result = handler.parseMapToJson(map);
        return result;
    }

    /**
     * Parse Map Object to Json Object
     * @param map - Map Object
     * @param restResponse - Rest response
     */
    public static TIJsonObject parseMapToJson(Map<String, Object> map, String restResponse) {
        TIJsonObject result = null;
        if (handler != null) result = handler.parseMapToJson(map, restResponse);
        return result;
    }
}
