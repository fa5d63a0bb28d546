package app.config;

import android.content.Context;

/**
 * Web app versions seen before, in SharedPreferences "AMS_VERSION_CACHE".
 */
public abstract class VersionCache {
    /** Null when absent. */
    public static String get(Context context, String key) {
        return context.getSharedPreferences("AMS_VERSION_CACHE", Context.MODE_PRIVATE).getString(key, null);
    }

    public static void put(Context context, String key, String value) {
        context.getSharedPreferences("AMS_VERSION_CACHE", Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
