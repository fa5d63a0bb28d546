/*
 * Accumulates, for each ad unique id, the milliseconds the app spends in the background.
 * onAppBackground stamps a start time for every id in activeUniqueIds, and onAppForeground removes
 * that stamp and adds the elapsed time to the id's running total in backgroundDurations. The calls
 * must alternate: a foreground with no earlier background adds nothing, and two backgrounds in a
 * row keep only the later stamp. Times come from SystemClock.elapsedRealtime, which counts time
 * spent asleep too.
 */
package app.tracking;

import android.os.SystemClock;

import java.util.concurrent.ConcurrentHashMap;

import app.util.SdkLogger;

public class AdDurationManager {

    /**
     * Volatile, so a thread that skips the lock in getInstance never sees a partly built instance.
     */
    public static volatile AdDurationManager instance;
    /**
     * Only the keys are read here; they choose which ids the background and foreground calls
     * touch.
     */
    public final ConcurrentHashMap<String, Object> activeUniqueIds = new ConcurrentHashMap<>();
    /**
     * Holds a stamp only between a background call and the next foreground call for that id.
     */
    public final ConcurrentHashMap<String, Long> backgroundStartTimes = new ConcurrentHashMap<>();
    public final ConcurrentHashMap<String, Long> backgroundDurations = new ConcurrentHashMap<>();

    public static AdDurationManager getInstance() {
        if (instance == null) {
            synchronized (AdDurationManager.class) {
                if (instance == null) {
                    instance = new AdDurationManager();
                }
            }
        }
        return instance;
    }

    public void onAppBackground() {
        long currentTime = SystemClock.elapsedRealtime();
        for (String uniqueId : activeUniqueIds.keySet()) {
            backgroundStartTimes.put(uniqueId, currentTime);
            SdkLogger.debug("AdDurationManager", "App background, recorded background start time for uniqueId: " + uniqueId);
        }
    }

    public void onAppForeground() {
        long currentTime = SystemClock.elapsedRealtime();

        for (String uniqueId : activeUniqueIds.keySet()) {
            // Removing the stamp means a repeated foreground call finds null and cannot count the
            // same interval twice.
            Long backgroundStartTime = backgroundStartTimes.remove(uniqueId);
            if (backgroundStartTime != null) {
                long backgroundDuration = currentTime - backgroundStartTime;
                if (backgroundDuration > 0) {
                    // Background at 10000 and foreground at 13500 with 2000 stored gives 2000 +
                    // 3500 = 5500; with nothing stored it starts from 0 and stores 3500.
                    long totalBackgroundDuration = 0L;
                    Long storedDuration = backgroundDurations.get(uniqueId);
                    if (storedDuration != null) {
                        totalBackgroundDuration = storedDuration;
                    }
                    totalBackgroundDuration += backgroundDuration;
                    backgroundDurations.put(uniqueId, totalBackgroundDuration);

                    SdkLogger.debug("AdDurationManager", "App foreground, added background time: " + backgroundDuration + "ms for uniqueId: " + uniqueId);
                }
            }
        }
    }

}
