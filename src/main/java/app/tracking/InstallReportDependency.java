/*
 * Applying it to any event ignores the event and stores true under "install_send" in the SDK's
 * shared preferences. ReinstallChecker sets that flag back to false after a reinstall.
 */
package app.tracking;

import com.reyun.solar.engine.utils.SharedPreferenceManager;

public class InstallReportDependency extends Dependency {

    public InstallReportDependency(String eventName, String target, boolean ignoreStartTime) {
        super(eventName, target, ignoreStartTime);
    }
    public InstallReportDependency(String dependencyName, boolean modify) {
        super(dependencyName, modify);
    }

    @Override
    public void applyTo(TrackingEvent event) {
        SharedPreferenceManager.getInstance().putBoolean("install_send", true);
    }
}
