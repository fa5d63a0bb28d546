package ld;

import org.json.JSONObject;

import app.util.SdkLogger;

public abstract class AttributionParser {
    /**
     * The attribution to cache and deliver: a copy of data, or null when it cannot be read.
     */
    public static JSONObject parse(JSONObject data) {
        try {
            return new JSONObject(data.toString());
        } catch (Exception e) {
            SdkLogger.errorWithThrowable("AttributionParser", "parse attribution error", e);
            return null;
        }
    }
}
