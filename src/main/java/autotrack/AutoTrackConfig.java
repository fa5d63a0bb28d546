/*
 * Holds the process-wide auto-track switches and the set of excluded Activity classes, shared
 * through the INSTANCE singleton and read by tracking code on any thread. The flags are volatile
 * and default to false, so nothing is tracked until a setter turns them on; isEnabled and
 * isAppClickEnabled only alias the two main getters.
 */
package autotrack;

import android.app.Activity;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The host's auto-track settings: whether screens and clicks are tracked, and which activities
 * are left out. All off by default.
 */
public class AutoTrackConfig {
    public static final AutoTrackConfig INSTANCE = new AutoTrackConfig();
    public final ReferrerBuilder referrerBuilder = new ReferrerBuilder();
    /**
     * Copy-on-write, so lookups from lifecycle callbacks can run while ignoreActivity adds without
     * locking; adding a class twice keeps one entry.
     */
    public final Set<Class<?>> ignoredActivities = new CopyOnWriteArraySet<>();
    public volatile boolean autoTrackEnabled;
    public volatile boolean viewScreenEnabled;
    public volatile boolean viewClickEnabled;

    public static AutoTrackConfig getInstance() {
        return INSTANCE;
    }

    public boolean isAutoTrackEnabled() {
        return autoTrackEnabled;
    }

    public boolean isEnabled() {
        return isAutoTrackEnabled();
    }

    public boolean isViewScreenEnabled() {
        return viewScreenEnabled;
    }

    public boolean isViewClickEnabled() {
        return viewClickEnabled;
    }

    public boolean isAppClickEnabled() {
        return isViewClickEnabled();
    }

    public boolean isActivityIgnored(Activity activity) {
        // Matches the exact runtime class only, so a subclass of an ignored Activity is not
        // ignored; a null activity throws NullPointerException.
        return ignoredActivities.contains(activity.getClass());
    }

    public void setAutoTrackEnabled(boolean enabled) {
        this.autoTrackEnabled = enabled;
    }

    public void setViewScreenEnabled(boolean enabled) {
        this.viewScreenEnabled = enabled;
    }

    public void setViewClickEnabled(boolean enabled) {
        this.viewClickEnabled = enabled;
    }

    public void ignoreActivity(Class<? extends Activity> activityClass) {
        ignoredActivities.add(activityClass);
    }

    public ReferrerBuilder getReferrerBuilder() {
        return referrerBuilder;
    }
}
