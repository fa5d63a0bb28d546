package app.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Null and emptiness checks used across the SDK.
 */
public abstract class JsonValidator {

    public static boolean isNull(Object value) {
        return value == null;
    }

    public static boolean isNotNull(Object value) {
        return value != null;
    }

    public static boolean isValid(Object value) {
        return isNotNull(value);
    }

    /**
     * Null or "".
     */
    public static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    public static boolean isNotEmpty(String value) {
        return !isEmpty(value);
    }

    public static boolean isEmptyString(String value) {
        return isEmpty(value);
    }

    public static boolean isNotEmptyString(String value) {
        return isNotEmpty(value);
    }

    /**
     * Null, or a JSONObject or JSONArray without entries. Any other object is not empty.
     */
    public static boolean isEmptyObject(Object value) {
        if (value instanceof JSONObject) {
            return ((JSONObject) value).length() == 0;
        }
        if (value instanceof JSONArray) {
            return ((JSONArray) value).length() == 0;
        }
        return value == null;
    }

    /**
     * Whether the host app is debuggable.
     */
    public static boolean isDebugMode(Context context) {
        return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
