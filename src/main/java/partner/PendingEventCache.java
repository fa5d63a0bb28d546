/*
 * Persists a list of JSON events as one JSON array string in private preferences. load parses it
 * into a new list, and save rewrites the whole array or removes it. Callers edit the list
 * themselves and save it back; nothing is merged here.
 */
package partner;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.util.SdkLogger;

/**
 * Partner events waiting for the attribution result, kept as one JSON array in preferences.
 */
public abstract class PendingEventCache {
    public static List<JSONObject> load(Context context) {
        List<JSONObject> events = new ArrayList<>();
        if (context == null) {
            return events;
        }
        try {
            // A missing key reads as "[]", so first use gives an empty list.
            JSONArray array = new JSONArray(preferences(context).getString("pending_events", "[]"));
            for (int i = 0; i < array.length(); i++) {
                events.add(array.getJSONObject(i));
            }
        } catch (Exception e) {
            // Entries read before a bad one are kept: a non-object at index 2, for example,
            // returns the first two events.
            SdkLogger.errorWithThrowable("PendingEventCache", "load error", e);
        }
        return events;
    }

    /**
     * A null list clears the cache.
     */
    public static void save(Context context, List<JSONObject> events) {
        if (context == null) {
            return;
        }
        if (events == null) {
            // Removing the key means the next load falls back to "[]" and returns an empty list.
            preferences(context).edit().remove("pending_events").apply();
        } else {
            // The whole stored array is replaced; an empty list is written as "[]" rather than
            // removing the key.
            preferences(context).edit().putString("pending_events", new JSONArray(events).toString()).apply();
        }
    }

    public static android.content.SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("solar_engine_partner", Context.MODE_PRIVATE);
    }
}
