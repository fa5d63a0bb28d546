/*
 * Puts the OAID that OaidManager reports into a tracking event under this dependency's target key,
 * then adds the lookup duration and attempt count as custom properties.
 */
package app.tracking;

import oaid.OaidManager;

import app.util.SdkLogger;

public class OaidDependency extends Dependency {

    public OaidDependency(String name, String type, boolean ready) {
        super(name, type, ready);
    }

    @Override
    public void applyTo(TrackingEvent event) {
        try {
            String oaid = getOaid();
            event.putProperty(getDependencyTarget(), oaid);
            event.putCustomProperty("get_oaid_duration", OaidManager.getInstance().loadAllDuration());
            event.putCustomProperty("oaid_retry_times", OaidManager.getInstance().loadAttemptTimes());
        } catch (Exception e) {
            // A failure is logged rather than thrown, so the event keeps any values that were put
            // before the failing step.
            SdkLogger.errorWithThrowable("DependencyGaid", "onDependencyChange json put error", e);
        }
    }

    public String getOaid() {
        return OaidManager.getInstance().loadOaid();
    }
}
