/*
 * Reads device and host-app facts from the Android framework. Build fields and default Locale and
 * TimeZone values need no context. The package-based getters share getPackageInfo, which turns a
 * lookup failure into null, and each getter maps that null to "" or 0.
 */
package app.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;

import java.util.Locale;
import java.util.TimeZone;

/**
 * Facts about the device and the host app, read from the Android framework.
 */
public abstract class DeviceInfo {

    /**
     * The application's meta-data value as text; null when absent.
     */
    public static String getMetaData(Context context, String key) {
        try {
            // GET_META_DATA is needed here; without it the returned ApplicationInfo leaves
            // metaData null.
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            Object value = metaData == null ? null : metaData.get(key);
            // String.valueOf also turns non-text meta-data, such as an integer or a boolean, into
            // text.
            return value == null ? null : String.valueOf(value);
        } catch (Exception e) {
            SdkLogger.errorWithThrowable("DeviceInfo", "getMetaData error", e);
            return null;
        }
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getDeviceModel(Context context) {
        // The context is ignored; the result is the same as getDeviceModel().
        return getDeviceModel();
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getOsType() {
        return "Android";
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static String getLocale() {
        // The full locale text, such as "en_US", where getLanguage gives only "en".
        return Locale.getDefault().toString();
    }

    public static String getTimeZone() {
        // A zone ID such as "Europe/Berlin", not an offset.
        return TimeZone.getDefault().getID();
    }

    public static int getScreenWidth(Context context) {
        // These are pixels of the current display metrics, so width and height swap when the
        // orientation changes.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Large or extra-large screen layouts count as tablets.
     */
    public static boolean isTablet(Context context) {
        // The mask keeps only the size bits. Size values rise from small through normal and large
        // to xlarge, so comparing with LARGE covers both large and xlarge.
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static String getAppVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        // Gives "" only when the package lookup fails. A package without a version name can still
        // give null.
        return info == null ? "" : info.versionName;
    }

    public static String getAppVersion(Context context) {
        return getAppVersionName(context);
    }

    public static long getAppVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        // getLongVersionCode combines the major and minor version codes into one long.
        return info == null ? 0L : info.getLongVersionCode();
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static String getAppName(Context context) {
        // loadLabel returns a CharSequence, which valueOf turns into a String.
        return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
    }

    /**
     * Flags 0 ask only for basic package facts, which is enough for the version and the install
     * time. AppIdUtils reads firstInstallTime through this method.
     */
    static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            SdkLogger.errorWithThrowable("DeviceInfo", "getPackageInfo error", e);
            return null;
        }
    }
}
