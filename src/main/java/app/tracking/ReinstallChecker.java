/*
 * Detects reinstalls by comparing the package's first-install time with a value cached in shared
 * preferences. The first run caches the time. A time within 2000 ms of the cache counts as the
 * same install. A different time marks a reinstall, caches the new time, resets the stored install
 * flags and state, and removes several cached values.
 */
package app.tracking;

import android.content.Context;

import com.reyun.solar.engine.utils.SharedPreferenceManager;

import app.util.AppIdUtils;
import app.util.SdkLogger;

public class ReinstallChecker {

    public static String getCommonInstallFlag() {
        // Returns "1" until a reinstall has been recorded and "2" afterwards, because the flag
        // defaults to true when it is unset.
        return SharedPreferenceManager.getInstance().getBoolean("is_common_install", true) ? "1" : "2";
    }

    public void checkReinstall(Context context) {
        long firstInstallTime = AppIdUtils.getFirstInstallTime(context);
        long cachedInstallTime = SharedPreferenceManager.getInstance().getLong("apk_install_time", 0L);
        long TOLERANCE_MILLIS = 2000L;
        // For example, 1500 ms apart is the same install, while 2500 ms apart is treated as a
        // reinstall.
        long timeDiffAbsolute = Math.abs(firstInstallTime - cachedInstallTime);
        boolean isSameInstallTime = timeDiffAbsolute <= TOLERANCE_MILLIS;

        SdkLogger.debug("BackupManager", "firstInstallTime:  " + firstInstallTime);
        SdkLogger.debug("BackupManager", "cachedInstallTime: " + cachedInstallTime);
        SdkLogger.debug("BackupManager", "Time difference: " + timeDiffAbsolute + "ms, Tolerance: " + TOLERANCE_MILLIS + "ms, Is same install: " + isSameInstallTime);

        // A zero install time leaves all stored values untouched.
        if (firstInstallTime == 0L) {
            return;
        } else if (cachedInstallTime == 0L) {
            // No cached time means this is the first run after install, so only the time is
            // cached.
            SharedPreferenceManager.getInstance().putLong("apk_install_time", firstInstallTime);
            SdkLogger.debug("BackupManager", "First installed, First start");
            return;
        } else if (isSameInstallTime) {
            if (SharedPreferenceManager.getInstance().getBoolean("is_common_install", true)) {
                SdkLogger.debug("BackupManager", "First installation, Not first start");
            } else {
                SdkLogger.debug("BackupManager", "Not first installation, Not first start");
            }
        } else {
            // Nothing in this class sets the flag back to true, so getCommonInstallFlag keeps
            // returning "2" after the first reinstall.
            SharedPreferenceManager.getInstance().putBoolean("is_common_install", false);
            SharedPreferenceManager.getInstance().putLong("apk_install_time", firstInstallTime);
            SdkLogger.debug("BackupManager", "Not first installed, First start，reset data");

            // The install flags and state go back to their initial values, and the first-start
            // marker and cached IDs are removed.
            SharedPreferenceManager.getInstance().putBoolean("install_send", false);
            SharedPreferenceManager.getInstance().putBoolean("install_track", false);
            SharedPreferenceManager.getInstance().putInt("install_state", 0);
            SharedPreferenceManager.getInstance().putBoolean("is_refresh_install", false);

            SharedPreferenceManager.getInstance().remove("is_first_sdk_start");
            SharedPreferenceManager.getInstance().remove("baidu_campaign_id");
            SharedPreferenceManager.getInstance().remove("gdt_click_id");
            SharedPreferenceManager.getInstance().remove("appset_id");
            return;
        }
    }
}
