/*
 * Strips keys starting with an underscore from property objects in place, logging an error for
 * each key removed. The two properties checks reject input that JsonValidator.isNull flags and
 * otherwise delegate to the key removal, whose result is always true.
 */
package app.remoteconfig;

import app.util.JsonValidator;
import app.util.SdkLogger;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 属性验证和处理
 */
public abstract class PropertyValidator {

    /**
     * Keys are removed through the key iterator, so the object changes while it is walked:
     * {"_a":1,"b":2} keeps only "b". When JsonValidator.isNotNull rejects the object, true is
     * returned with no change.
     */
    public static boolean removeUnderscoreKeys(JSONObject json) {
        if (!JsonValidator.isNotNull(json)) {
            return true;
        }

        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if (!JsonValidator.isEmpty(key) && key.startsWith("_")) {
                String message = "properties cannot start with an underscore";
                SdkLogger.error("SE.%s", message);
                keys.remove();
            }
        }

        return true;
    }

    public static boolean isValidArray(JSONArray array) {
        return JsonValidator.isNotNull(array);
    }

    /**
     * Returns false only for input flagged by JsonValidator.isNull. Otherwise the underscore keys
     * are stripped and the result is true.
     */
    public static boolean isValidProperties(JSONObject properties) {
        if (JsonValidator.isNull(properties)) {
            return false;
        }
        return removeUnderscoreKeys(properties);
    }

    public static boolean isValidUserProperties(JSONObject properties) {
        if (JsonValidator.isNull(properties)) {
            return false;
        }
        return removeUnderscoreKeys(properties);
    }
}
