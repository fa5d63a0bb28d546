/*
 * Stores a SystemClock.elapsedRealtime reading in shared preferences under a key and later returns
 * the milliseconds since then. For example, saved at 5000 and read at 8200, it returns 3200.
 */
package app.tracking;

import android.os.SystemClock;
import android.text.TextUtils;

import com.reyun.solar.engine.utils.SharedPreferenceManager;

public abstract class ElapsedTimer {

    public static void saveTimestamp(String key) {
        if (!TextUtils.isEmpty(key)) {
            SharedPreferenceManager.getInstance().putLong(key, SystemClock.elapsedRealtime());
        }
    }

    public static long getElapsedSince(String key) {
        if (!TextUtils.isEmpty(key)) {
            long ret = SharedPreferenceManager.getInstance().getLong(key, 0L);
            // A stored 0, or no stored value, counts as never saved and returns 0.
            return ret == 0L ? 0L : SystemClock.elapsedRealtime() - ret;
        } else {
            return 0L;
        }
    }
}
