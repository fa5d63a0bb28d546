/*
 * Dependency whose applyTo ignores the event it receives and only stores "install_track" as true
 * in shared preferences.
 */
package app.tracking;

import com.reyun.solar.engine.utils.SharedPreferenceManager;

public class InstallTrackDependency extends Dependency {
    public InstallTrackDependency(String name, boolean enabled) {
        super(name, "", enabled);
    }

    @Override
    public void applyTo(TrackingEvent trackEvent) {
        SharedPreferenceManager.getInstance().putBoolean("install_track", true);
    }
}
