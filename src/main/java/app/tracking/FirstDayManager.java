/*
 * Decides whether the app is still in its first day. It uses a time window saved to shared
 * preferences on the first check, and an in-memory enabled flag that, once false, makes every
 * later call return false at once. isFirstDay loads the window, creating it if absent. Once the
 * current time falls outside the window, it writes is_frist_day false so the answer stays false
 * across restarts.
 */
package app.tracking;

import com.reyun.solar.engine.utils.SharedPreferenceManager;

/**
 * @hide
 * @USE
 */
public class FirstDayManager {

    public static volatile FirstDayManager instance;
    public long firstDayStart;
    public long firstDayEnd;
    public boolean enabled = true;

    public static FirstDayManager getInstance() {
        if (null == instance) {
            synchronized (FirstDayManager.class) {
                if (null == instance) {
                    instance = new FirstDayManager();
                }
            }
        }
        return instance;
    }

    /**
     * Stores the first-day interval in milliseconds: from 24 hours before
     * to 25 hours after the start of the current hour.
     */
    public final void saveFirstDayRange() {
        long now = System.currentTimeMillis();
        // Example: at 10:30 the start of the hour is 10:00, so the window runs from 10:00 the day
        // before to 11:00 the next day.
        long firstDayStart = now - (now % 3600000) - 86400000;
        long firstDayEnd = now - (now % 3600000) + 90000000;
        this.firstDayStart = firstDayStart;
        this.firstDayEnd = firstDayEnd;
        SharedPreferenceManager.getInstance().putLong("first_day_start_time_interval", firstDayStart);
        SharedPreferenceManager.getInstance().putLong("first_day_end_time_interval", firstDayEnd);
    }

    public boolean loadFirstDayRange() {
        // Either field being non-zero counts as loaded, even if the other is still zero.
        if (firstDayStart != 0 || firstDayEnd != 0) {
            // already loaded
            return true;
        }

        long start = SharedPreferenceManager.getInstance().getLong("first_day_start_time_interval", 0);
        long end = SharedPreferenceManager.getInstance().getLong("first_day_end_time_interval", 0);

        this.firstDayStart = start;
        this.firstDayEnd = end;
        return start != 0 && end != 0;
    }

    public final boolean isWithinFirstDay() {
        long time = System.currentTimeMillis();
        return time >= firstDayStart && time <= firstDayEnd;
    }

    /**
     * Returns true on the first call for a key, since an absent key defaults to true, then stores
     * false so every later call returns false.
     */
    public boolean consumeOneTimeFlag(String key) {
        boolean pending = SharedPreferenceManager.getInstance().getBoolean(key, true);
        if (pending) {
            SharedPreferenceManager.getInstance().putBoolean(key, false);
        }
        return pending;
    }

    public boolean isFirstDay() {
        if (!enabled) {
            return false;
        }

        boolean isFirstDay = SharedPreferenceManager.getInstance().getBoolean("is_frist_day", true);

        // first day check
        if (!isFirstDay) {
            enabled = false;
            return false;
        }

        // create interval from current time
        if (!loadFirstDayRange()) {
            saveFirstDayRange();
            // The window was just created around the current time, so this first check returns
            // true.
            return isFirstDay;
        }

        boolean isWithin = isWithinFirstDay();
        // Outside the interval the first-day state is switched off permanently.
        if (!isWithin) {
            SharedPreferenceManager.getInstance().putBoolean("is_frist_day", false);
            enabled = false;
        }
        return isWithin;
    }


}
