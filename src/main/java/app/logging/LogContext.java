package app.logging;

import android.content.Context;

import logging.AppLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The checkout component's log session: metadata and the records buffered since the last flush.
 * No log endpoint exists, so a flush writes one line to the log (tag "LogContext").
 */
public class LogContext {
    private static final LogContext INSTANCE = new LogContext();

    private final Map<String, String> metaData = new HashMap<>();
    private final List<JSONObject> records = new ArrayList<>();
    private boolean analyticsEnabled;
    private boolean started;
    private boolean disabled;
    private String env;
    private String identity;

    public static LogContext getInstance() {
        return INSTANCE;
    }

    /** Clears the metadata and the buffer. */
    public synchronized void init(Context context, boolean analyticsEnabled, String env, String identity) {
        this.analyticsEnabled = analyticsEnabled;
        this.env = env;
        this.identity = identity;
        metaData.clear();
        records.clear();
    }

    public synchronized void put(String key, String value) {
        metaData.put(key, value);
    }

    public synchronized void setInstanceId(String instanceId) {
        put("instanceId", instanceId);
    }

    public synchronized void start() {
        started = true;
    }

    public synchronized void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    /** Buffers the record while started, not disabled and with analytics on. */
    public synchronized void log(JSONObject record) {
        if (started && !disabled && analyticsEnabled) {
            records.add(record);
        }
    }

    /** Writes the buffered records with the metadata as one line and empties the buffer. */
    public synchronized void flush(String reason) {
        if (records.isEmpty()) {
            return;
        }
        JSONObject line = new JSONObject();
        try {
            line.put("reason", reason).put("env", env).put("identity", identity)
                .put("metaData", new JSONObject(metaData)).put("records", new JSONArray(records));
        } catch (JSONException e) {
            AppLogger.exception("LogContext", e);
        }
        records.clear();
        AppLogger.debug("LogContext", line.toString());
    }

    /** Stops and clears the metadata and the buffer. */
    public synchronized void release() {
        started = false;
        metaData.clear();
        records.clear();
    }

    public synchronized Map<String, String> getMetaData() {
        return new HashMap<>(metaData);
    }
}
