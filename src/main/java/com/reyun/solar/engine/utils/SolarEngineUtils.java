package com.reyun.solar.engine.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Pair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import app.config.CustomDomainConfig;
import app.jsbridge.AppDataInterface;
import app.network.AppDeviceInfo;
import app.tracking.AttributionBodyBuilder;
import app.tracking.DomainNameManager;
import app.tracking.SdkCore;
import app.tracking.TrackingEvent;
import app.util.JsonValidator;
import app.util.SdkLogger;
import solar.engine.api.InitConfig;

/**
 * The SDK's shared helpers: database transactions, request configs and headers, process facts
 * and build flags.
 */
public abstract class SolarEngineUtils {

    public enum MergeJSONType {
        CUSTOM_PROPERTY,
        EVENT_PROPERTY
    }

    /**
     * Begins a transaction.
     */
    public static void beginTransaction(SQLiteDatabase db) {
        try {
            db.beginTransaction();
        } catch (Exception e) {
            SdkLogger.errorWithThrowable("SolarEngineUtils", "beginTransaction error", e);
        }
    }

    /**
     * Marks the transaction successful.
     */
    public static void setTransactionSuccessful(SQLiteDatabase db) {
        try {
            db.setTransactionSuccessful();
        } catch (Exception e) {
            SdkLogger.errorWithThrowable("SolarEngineUtils", "setTransactionSuccessful error", e);
        }
    }

    /**
     * Ends the transaction; one that never began is ignored.
     */
    public static void endTransaction(SQLiteDatabase db) {
        try {
            if (db != null && db.inTransaction()) {
                db.endTransaction();
            }
        } catch (Exception e) {
            SdkLogger.errorWithThrowable("SolarEngineUtils", "endTransaction error", e);
        }
    }

    /**
     * True when the database cannot be used: null or closed.
     */
    public static boolean isUnavailable(SQLiteDatabase db) {
        return db == null || !db.isOpen();
    }

    public static void closeCursor(Cursor cursor) {
        try {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * A new mutable map of the common headers; callers add their signature.
     */
    public static Map<String, String> getRequestHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json; charset=utf-8");
        return headers;
    }

    /**
     * HTTP config of a domain type: its domain followed by its path.
     */
    public static AppDeviceInfo.ConnConfig getHttpConnConfig(int domainType, int timeoutMs) {
        DomainNameManager.DomainConfig config = DomainNameManager.getInstance().getConfig(domainType);
        String domain = config.getDomain() == null ? "" : config.getDomain();
        String path = config.getPath() == null ? "" : config.getPath();
        return AppDeviceInfo.ConnConfig.http(domainType, domain + path, domain, timeoutMs);
    }

    /**
     * Socket config of a domain type: its TCP host, on the config's port unless the host names
     * one. Null when the type has no TCP host.
     */
    public static AppDeviceInfo.ConnConfig getSocketConnConfig(int domainType, int timeoutMs) {
        DomainNameManager.DomainConfig config = DomainNameManager.getInstance().getConfig(domainType);
        if (TextUtils.isEmpty(config.getTcpDomain())) {
            return null;
        }
        return AppDeviceInfo.ConnConfig.socket(domainType, config.getTcpDomain(), config.getPort(), config.getPath(), timeoutMs);
    }

    /**
     * Requests go over the socket first when the TCP receiver is enabled.
     */
    public static boolean isSocketEnabled() {
        InitConfig config = SdkCore.getInstance().getInitConfig();
        return config != null && config.isTcpReceiverEnabled();
    }

    /**
     * Upload config: the realtime receiver in debug model, else the batch receiver, over HTTP
     * and over the socket, the one isSocketEnabled() picks first.
     */
    public static AppDeviceInfo buildUploadConfig() {
        InitConfig config = SdkCore.getInstance().getInitConfig();
        int domainType = config != null && config.isDebugModel() ? 2 : 3;
        boolean socketFirst = isSocketEnabled();
        return new AppDeviceInfo.Builder()
                .setConfig(getHttpConnConfig(domainType, 60 * 1000), !socketFirst)
                .setConfig(getSocketConnConfig(domainType, 30 * 1000), socketFirst)
                .build();
    }

    /**
     * Deferred deep link body and its signature.
     */
    public static Pair<JSONObject, String> buildDeferredDeepLinkBody() {
        return AttributionBodyBuilder.buildRequestBody();
    }

    /**
     * Boot time in epoch milliseconds.
     */
    public static long getBootTime() {
        return System.currentTimeMillis() - SystemClock.elapsedRealtime();
    }

    public static List getRunningAppProcesses(Context context) {
        try {
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> processes = manager == null ? null : manager.getRunningAppProcesses();
            return processes == null ? new ArrayList<>() : processes;
        } catch (Exception e) {
            SdkLogger.errorWithThrowable("SolarEngineUtils", "getRunningAppProcesses error", e);
            return new ArrayList<>();
        }
    }

    /**
     * True when the process with this pid is named after the package.
     */
    public static boolean isMainProcess(List processes, int pid, String packageName) {
        return !TextUtils.isEmpty(packageName) && packageName.equals(getProcessName(processes, pid, packageName));
    }

    /**
     * The name of the process with this pid, "" when it is not listed.
     */
    public static String getProcessName(List processes, int pid, String packageName) {
        for (Object item : processes) {
            ActivityManager.RunningAppProcessInfo info = (ActivityManager.RunningAppProcessInfo) item;
            if (info != null && info.pid == pid) {
                return info.processName == null ? "" : info.processName;
            }
        }
        return "";
    }

    public static void logProcess(boolean isMainProcess, String processName) {
        SdkLogger.debug("SolarEngineUtils", (isMainProcess ? "main" : "sub") + " process: " + processName);
    }

    /**
     * The device facts every event carries (the "properties" block of the JS app data).
     */
    public static JSONObject getDeviceJson(Context context) {
        try {
            JSONObject appData = new JSONObject(new AppDataInterface().buildAppData());
            JSONObject properties = appData.optJSONObject("properties");
            return properties == null ? new JSONObject() : properties;
        } catch (Exception e) {
            SdkLogger.errorWithThrowable("SolarEngineUtils", "device json error", e);
            return new JSONObject();
        }
    }

    /**
     * A custom domain is in use: given, enabled and with a receiver domain.
     */
    public static boolean isCustomDomainEnabled(CustomDomainConfig config) {
        return !JsonValidator.isEmptyObject(config) && config.isEnable() && !TextUtils.isEmpty(config.getReceiverDomain());
    }

    /**
     * CN build: false in this build.
     */
    public static boolean isCnBuild() {
        return false;
    }

    /**
     * VG build (package type "vg"): true in this build.
     */
    public static boolean isVgBuild() {
        return true;
    }

    /**
     * Puts each key into the event's custom properties or its inner properties.
     */
    public static void mergeJson(MergeJSONType type, TrackingEvent event, JSONObject json) {
        if (event == null || json == null) {
            return;
        }
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if (type == MergeJSONType.CUSTOM_PROPERTY) {
                event.putCustomProperty(key, json.opt(key));
            } else {
                event.putInnerProperty(key, json.opt(key));
            }
        }
    }
}
