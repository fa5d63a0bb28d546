package com.alipay.ams.component.tracking;

import com.alipay.plus.webview.kit.log.AlipayLog;

import app.logging.LogContext;

import logging.AppLogger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds one event record of the checkout component and writes it as one JSON line to the log
 * (tag "EventTracker"). There is no event endpoint, so nothing goes over the network.
 */
public class EventTracker {
    private final String name;
    private final JSONObject params = new JSONObject();
    private AlipayLog.c_2 level = AlipayLog.c_2.INFO;

    private EventTracker(String name) {
        this.name = name;
    }

    public static EventTracker event(String name) {
        return new EventTracker(name);
    }

    /** Numbers and booleans are kept as such. */
    public EventTracker addParam(String key, Object value) {
        try {
            params.put(key, value);
        } catch (JSONException e) {
            AppLogger.exception("EventTracker", e);
        }
        return this;
    }

    public EventTracker setLevel(AlipayLog.c_2 level) {
        this.level = level;
        return this;
    }

    public void report() {
        JSONObject record = new JSONObject();
        try {
            record.put("event", name).put("level", level).put("params", params).put("time", System.currentTimeMillis());
        } catch (JSONException e) {
            AppLogger.exception("EventTracker", e);
        }
        LogContext.getInstance().log(record);
        if (level == AlipayLog.c_2.ERROR) {
            AppLogger.error("EventTracker", record.toString());
        } else {
            AppLogger.debug("EventTracker", record.toString());
        }
    }
}
