package com.reyun.solar.engine.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's key-value storage on one SharedPreferences file. Until init() and markReady() have
 * run, getters give their defaults and writes do nothing.
 */
public class SharedPreferenceManager {

    private static final SharedPreferenceManager INSTANCE = new SharedPreferenceManager();

    private volatile SharedPreferences preferences;
    private volatile boolean ready;

    public static SharedPreferenceManager getInstance() {
        return INSTANCE;
    }

    /**
     * Opens the file. The name is the same for every app key, so a pre-init and an init with
     * different keys share one store.
     */
    public void init(Context context, String appKey) {
        if (context != null && preferences == null) {
            preferences = context.getApplicationContext().getSharedPreferences("solar_engine_sdk", Context.MODE_PRIVATE);
        }
    }

    public void markReady() {
        ready = preferences != null;
    }

    public boolean isReady() {
        return ready;
    }

    public boolean getBoolean(String key, boolean defValue) {
        return ready ? preferences.getBoolean(key, defValue) : defValue;
    }

    public void putBoolean(String key, boolean value) {
        if (ready) {
            preferences.edit().putBoolean(key, value).apply();
        }
    }

    public String getString(String key, String defValue) {
        return ready ? preferences.getString(key, defValue) : defValue;
    }

    /**
     * A null value removes the key.
     */
    public void putString(String key, String value) {
        if (ready) {
            preferences.edit().putString(key, value).apply();
        }
    }

    public int getInt(String key, int defValue) {
        return ready ? preferences.getInt(key, defValue) : defValue;
    }

    public void putInt(String key, int value) {
        if (ready) {
            preferences.edit().putInt(key, value).apply();
        }
    }

    public long getLong(String key, long defValue) {
        return ready ? preferences.getLong(key, defValue) : defValue;
    }

    public void putLong(String key, long value) {
        if (ready) {
            preferences.edit().putLong(key, value).apply();
        }
    }

    public void remove(String key) {
        if (ready) {
            preferences.edit().remove(key).apply();
        }
    }
}
