/*
 * Keeps a count of started activities, a first-start flag and the pending AppEnd event, shared
 * between the start and stop callbacks, so it only acts when the count moves between 0 and 1.
 * Constructing it registers the callbacks on SdkCore's application context, so creating two
 * trackers would count every activity twice.
 */
package session;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.SystemClock;

import com.reyun.solar.engine.utils.SharedPreferenceManager;

import app.tracking.EventFactory;
import app.tracking.SdkCore;
import app.tracking.TrackingEvent;
import report.TrackManager;

/**
 * Follows the app between foreground and background: a session starts with the first started
 * activity (AppStart, and an AppEnd stored unsent) and ends when the last one stops (the AppEnd
 * gets its duration and is released).
 */
public class SessionTracker implements Application.ActivityLifecycleCallbacks {
    /**
     * Time away (ms) after which a new session begins.
     */
    public static long sessionTimeout = 30000L;

    public final boolean appExitTimeout;
    public boolean firstStart = true;
    public int startedActivities;
    public long sessionStart;
    public TrackingEvent appEnd;

    public SessionTracker(boolean appExitTimeout) {
        this.appExitTimeout = appExitTimeout;
        ((Application) SdkCore.getInstance().getAppContext()).registerActivityLifecycleCallbacks(this);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // The post-increment tests the old count, so only the start that moves it from 0 to 1 goes
        // on. With one activity already visible, a second start makes the count 2 and returns.
        if (startedActivities++ > 0) {
            return;
        }
        SdkCore sdkCore = SdkCore.getInstance();
        // On the first start, the constructor flag decides whether to refresh the session id.
        // After that, SdkCore's isAppExitTimeout decides.
        if (firstStart ? appExitTimeout : sdkCore.isAppExitTimeout()) {
            sdkCore.refreshSessionId();
        }
        firstStart = false;
        sessionStart = SystemClock.elapsedRealtime();
        sdkCore.track(EventFactory.createAppStartEvent());
        appEnd = EventFactory.createAppEndEvent();
        sdkCore.track(appEnd);
        sdkCore.resumeAllTimers();
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // The zero check keeps a stop with no matching start from driving the count negative.
        // Otherwise only the stop that moves the count from 1 to 0 continues.
        if (startedActivities == 0 || --startedActivities > 0) {
            return;
        }
        if (appEnd != null) {
            // Both ends use elapsedRealtime, so changes to the wall clock do not skew the
            // duration. For example, a start at 10000 and a stop at 25000 store 15000 ms.
            appEnd.putInnerProperty("_duration", SystemClock.elapsedRealtime() - sessionStart);
            appEnd.setStatus(1);
            TrackManager tracker = SdkCore.getInstance().getEventTracker();
            if (tracker != null) {
                tracker.updateEvent(appEnd);
            }
            // Clearing the event keeps a later stop from updating this same AppEnd again. The next
            // start creates a fresh one.
            appEnd = null;
        }
        SharedPreferenceManager.getInstance().putLong("app_exit_time", System.currentTimeMillis());
        SdkCore.getInstance().pauseAllTimers();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
