package app.support;

import org.json.JSONObject;

/**
 * Reads a value from nested JSON objects.
 */
public abstract class JsonPath {
    /** Walks the keys through nested objects; null when a step is missing. */
    public static String getString(JSONObject json, String... keys) {
        Object value = json;
        for (String key : keys) {
            if (!(value instanceof JSONObject)) {
                return null;
            }
            value = ((JSONObject) value).opt(key);
        }
        return value == null ? null : value.toString();
    }
}
