package com.reyun.solar.engine.utils;

import android.content.Context;
import android.text.TextUtils;

import java.util.Iterator;

import org.json.JSONObject;

import app.tracking.SdkCore;
import app.tracking.TrackingEvent;
import app.util.NetworkTypeResolver;
import app.util.JsonUtils;
import oaid.OaidManager;

/**
 * Fills tracked events with the SDK's fields. Top-level properties carry the identity and
 * timing fields; inner properties the device facts; custom properties the host's values.
 */
public abstract class TrackerUtils {

    /**
     * Events of tracker type 1: top-level fields, device facts and super properties.
     */
    public static void fillEventProperties(Context context, TrackingEvent event) {
        fillEventData(context, event);
        putDeviceFacts(context, event.getInnerProperties(), event.getInnerPropertiesLock());
        JSONObject superProperties = SdkCore.getInstance().getSuperProperties().getProperties();
        if (superProperties != null) {
            merge(superProperties, event.getCustomProperties(), event.getCustomPropertiesLock());
        }
    }

    /**
     * Log records: the top-level fields.
     */
    public static void fillEventData(Context context, TrackingEvent event) {
        updateIdentityFields(event);
        event.updateProperty("_session_id", event.getSessionId());
        event.updateProperty("_uuid", SdkCore.getInstance().getUuid());
        event.updateProperty("_event_id", event.getEventId());
        event.updateProperty("_upt", SdkCore.getInstance().getBootTime());
        finalizeEvent(event);
    }

    /**
     * User-set events: the top-level fields.
     */
    public static void fillUserSetData(Context context, TrackingEvent event) {
        fillEventData(context, event);
    }

    /**
     * Stamps the event time and its stored count.
     */
    public static void finalizeEvent(TrackingEvent event) {
        event.updateProperty("_ts", event.getTimestamp());
        event.updateProperty("_type", event.getStoredCount());
    }

    /**
     * Refreshes the identity fields, which may have changed while the event waited.
     */
    public static void updateIdentityFields(TrackingEvent event) {
        SdkCore sdkCore = SdkCore.getInstance();
        event.updateProperty("_appkey", sdkCore.getAppId());
        event.updateProperty("_account_id", sdkCore.getAccountId());
        event.updateProperty("_visitor_id", sdkCore.getStableId());
        event.updateProperty("_distinct_id", sdkCore.getDistinctIdManager().getDistinctId());
        event.updateProperty("_distinct_id_type", sdkCore.getDistinctIdManager().getDistinctIdType());
        event.updateProperty("_package_type", 2);
        if (sdkCore.canReportIds()) {
            putIfNotEmpty(event, "_gaid", sdkCore.getIdManager().getGaid());
            putIfNotEmpty(event, "_android_id", sdkCore.getDeviceInfoManager().getAndroidId(sdkCore.getAppContext()));
            putIfNotEmpty(event, "_oaid", OaidManager.getInstance().loadOaid());
        }
    }

    /**
     * Before upload: the send time.
     */
    public static void stampSendTime(TrackingEvent event) {
        event.updateProperty("_out", System.currentTimeMillis());
    }

    public static String getSessionId(TrackingEvent event) {
        return event.getSessionId();
    }

    /**
     * A copy of a custom event's properties for its inner properties; empty for null.
     */
    public static JSONObject copyProperties(JSONObject properties) {
        JSONObject copy = JsonUtils.copy(properties);
        return copy == null ? new JSONObject() : copy;
    }

    /**
     * The device facts taken at init and the current network type; keys already there win.
     */
    public static void putDeviceFacts(Context context, JSONObject target, Object lock) {
        JSONObject deviceJson = SdkCore.getInstance().getDeviceJson();
        if (deviceJson != null) {
            merge(deviceJson, target, lock);
        }
        synchronized (lock) {
            try {
                target.put("_network_type", NetworkTypeResolver.getNetworkType(context));
            } catch (Exception ignored) {
            }
        }
    }

    public static void merge(JSONObject source, JSONObject target, Object lock) {
        synchronized (lock) {
            Iterator<String> keys = source.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                try {
                    if (!target.has(key)) {
                        target.put(key, source.opt(key));
                    }
                } catch (Exception ignored) {
                }
            }
        }
    }

    public static void putIfNotEmpty(TrackingEvent event, String key, String value) {
        if (!TextUtils.isEmpty(value)) {
            event.updateProperty(key, value);
        }
    }
}
