/*
 * Keeps a per-day counter in shared preferences and returns its next value. The method is
 * synchronized so that two callers of it do not get the same value.
 */
package app.tracking;

import android.os.SystemClock;
import android.text.TextUtils;
import android.text.format.DateFormat;
import app.util.SdkLogger;
import com.reyun.solar.engine.utils.SharedPreferenceManager;
import java.util.Date;

/**
 * @hide
 * @USE
 */
public abstract class LogCounterManager {


    /**
     * 获取下一个日志计数值，并自动处理日期变化的重置逻辑
     *
     * @return 当前日志计数，日期变化时从1开始
     */
    public static synchronized int nextLogCount() {
        long st = SystemClock.elapsedRealtime();
        // The date uses the device's locale date format and is compared as a string, so a change
        // of format also counts as a new day.
        String currentDate = DateFormat.getDateFormat(SdkCore.getInstance().getAppContext()).format(new Date());
        String cacheDate = SharedPreferenceManager.getInstance().getString("current_date", "");

        // 初始化缓存日期
        if (TextUtils.isEmpty(cacheDate)) {
            SdkLogger.debug("LogCounterManager", "Cache date is empty, initializing with current date: " + currentDate);
            SharedPreferenceManager.getInstance().putString("current_date", currentDate);
            cacheDate = currentDate;
        }

        // 获取并更新计数器
        int lastCount = SharedPreferenceManager.getInstance().getInt("log_count", 0);

        SdkLogger.debug("LogCounterManager", "currentDate: " + currentDate + " cacheDate: " + cacheDate + " lastCount: " + lastCount);

        // Example: a stored count of 7 on the same date gives 8, while a new date gives 1 whatever
        // was stored. The very first call finds count 0 and an empty cached date, so it returns 1.
        int logCount = lastCount + 1;


        if (!TextUtils.equals(cacheDate, currentDate)) {
            // 日期变化时返回计数值1，并重置缓存的日期
            logCount = 1;
            SharedPreferenceManager.getInstance().putString("current_date", currentDate);
            SdkLogger.debug("LogCounterManager", "Date changed, reset log count to 1. and update cacheDate.");
        }

        SharedPreferenceManager.getInstance().putInt("log_count", logCount);
        SdkLogger.debug("LogCounterManager", "Log count updated: " + logCount + " for date: " + currentDate
                + " in " + (SystemClock.elapsedRealtime() - st) + " ms");

        return logCount;
    }

}
