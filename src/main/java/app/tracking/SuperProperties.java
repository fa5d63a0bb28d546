/*
 * Keeps one JSONObject of properties, loaded from the "super_properties" preference when
 * constructed and written back whole after every change. The typed setters all pass through set.
 * set, unset and clear lock the instance before they change and save the object. getProperties
 * takes its copy under the same lock, so a reader never sees a half-made change.
 */
package app.tracking;

import com.reyun.solar.engine.utils.SharedPreferenceManager;

import org.json.JSONArray;
import org.json.JSONObject;

import app.util.JsonUtils;
import app.util.SdkLogger;

/**
 * Properties added to every tracked event's custom properties (the event's own keys win). Kept
 * as one JSON text in the SDK's preferences.
 */
public class SuperProperties {
    public JSONObject properties;

    public SuperProperties() {
        try {
            // A missing preference reads as "{}". Stored text that fails to parse gives an empty
            // object instead of failing construction.
            properties = new JSONObject(SharedPreferenceManager.getInstance().getString("super_properties", "{}"));
        } catch (Exception e) {
            properties = new JSONObject();
        }
    }

    /**
     * The typed setters hold no lock of their own; set takes it.
     */
    public void setString(String key, String value) {
        set(key, value);
    }

    public void setInt(String key, int value) {
        set(key, value);
    }

    public void setLong(String key, long value) {
        set(key, value);
    }

    public void setFloat(String key, float value) {
        set(key, value);
    }

    public void setDouble(String key, double value) {
        set(key, value);
    }

    public void setBoolean(String key, boolean value) {
        set(key, value);
    }

    public void setJsonArray(String key, JSONArray value) {
        set(key, value);
    }

    public void setJsonObject(String key, JSONObject value) {
        set(key, value);
    }

    public synchronized void unset(String key) {
        // A null key changes nothing and writes nothing.
        if (key != null) {
            properties.remove(key);
            save();
        }
    }

    public synchronized void clear() {
        // Replaces the object instead of emptying it, so the saved text becomes "{}".
        properties = new JSONObject();
        save();
    }

    /**
     * A copy, so callers may change it.
     */
    public synchronized JSONObject getProperties() {
        return JsonUtils.copy(properties);
    }

    public final synchronized void set(String key, Object value) {
        // A put that throws, such as one with a null key or a non-finite number, is logged, and
        // the stored text stays as it was.
        try {
            properties.put(key, value);
            save();
        } catch (Exception e) {
            SdkLogger.errorWithThrowable("SuperProperties", "set " + key + " error", e);
        }
    }

    public final void save() {
        // Each caller in this class holds the instance lock here, so the text written matches the
        // object just after the change.
        SharedPreferenceManager.getInstance().putString("super_properties", properties.toString());
    }
}
