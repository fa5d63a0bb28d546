package app.util;

import org.json.JSONObject;

/**
 * JSON helpers; null gives null.
 */
public abstract class JsonUtils {

    public static String toJsonString(JSONObject json) {
        return json == null ? null : json.toString();
    }

    /**
     * A separate object the caller may change without touching the original.
     */
    public static JSONObject copy(JSONObject json) {
        if (json == null) {
            return null;
        }
        try {
            return new JSONObject(json.toString());
        } catch (Exception e) {
            SdkLogger.errorWithThrowable("JsonUtils", "copy error", e);
            return null;
        }
    }
}
