/*
 * Supplies the device's Android id, the IMEI for each SIM slot and the WebView user agent, each
 * behind the SDK's init config switches. It returns "" whenever a switch, a permission or a failed
 * read blocks the value. The Android id is read once and cached, and readUserAgent also signals
 * the user_agent dependency so waiting work can go on.
 */
package com.reyun.solar.engine.core;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.webkit.WebSettings;

import app.tracking.SdkCore;
import app.util.SdkLogger;
import solar.engine.api.InitConfig;

/**
 * The device's own ids and user agent, each given only as far as the init config and the privacy
 * settings allow ("" otherwise).
 */
public class DeviceInfoManager {
    /**
     * Null until read; a failed or null read leaves it null, so the next allowed getAndroidId
     * reads again.
     */
    public volatile String androidId;
    public volatile String userAgent = "";

    public DeviceInfoManager() {
    }

    public String getAndroidId(Context context) {
        InitConfig config = SdkCore.getInstance().getInitConfig();
        // Checked on every call, so turning off the switch or id reporting hides a value that is
        // already cached.
        if (context == null || config == null || !config.isEnableAndroidID() || !SdkCore.getInstance().canReportIds()) {
            return "";
        }
        if (androidId == null) {
            readAndroidId(context);
        }
        return androidId == null ? "" : androidId;
    }

    /**
     * The id the distinct id is made of (type 1001): the Android id.
     */
    public String getDeviceId(Context context) {
        return getAndroidId(context);
    }

    public String getImei(Context context) {
        return readImei(context, 0);
    }

    public String getImei2(Context context) {
        return readImei(context, 1);
    }

    /**
     * Slot 0 is the first SIM and 1 the second, as passed to TelephonyManager.getImei.
     */
    public final String readImei(Context context, int slot) {
        InitConfig config = SdkCore.getInstance().getInitConfig();
        if (context == null || config == null || !config.isEnableImei()
                || context.checkPermission(Manifest.permission.READ_PHONE_STATE, Process.myPid(), Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
            return "";
        }
        try {
            // getImei exists only from API level 26; a missing method or a SecurityException lands
            // in the Throwable catch below.
            String imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getImei(slot);
            return imei == null ? "" : imei;
        } catch (Throwable e) {
            SdkLogger.errorWithThrowable("DeviceInfoManager", "getImei error", e);
            return "";
        }
    }

    public String getUserAgent() {
        return userAgent;
    }

    /**
     * Reads the Android id.
     */
    public void readAndroidId(Context context) {
        try {
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            SdkLogger.errorWithThrowable("DeviceInfoManager", "getAndroidId error", e);
        }
    }

    /**
     * Reads the device id.
     */
    public void readDeviceId(Context context) {
        // The value is discarded; the call only fills the androidId cache when the gates allow it.
        getDeviceId(context);
    }

    /**
     * Reads the user agent, then releases the user_agent dependency, also when reading failed.
     */
    public void readUserAgent(Context context) {
        try {
            String agent = WebSettings.getDefaultUserAgent(context);
            userAgent = agent == null ? "" : agent;
        } catch (Throwable e) {
            SdkLogger.errorWithThrowable("DeviceInfoManager", "getUserAgent error", e);
        }
        // Outside the try, so the dependency is released even when reading threw, and dependents
        // are not left waiting.
        SdkCore.getInstance().getDependencyManager().markReady("user_agent");
    }
}
