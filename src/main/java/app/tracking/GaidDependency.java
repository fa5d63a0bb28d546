/*
 * Dependency that copies the current GAID onto an event under its target key, and adds the GAID
 * lookup duration and retry count as custom properties.
 */
package app.tracking;

import android.text.TextUtils;

import app.util.SdkLogger;

public class GaidDependency extends Dependency {

    public GaidDependency(String sourceKey, String targetKey, boolean applyFlag) {
        super(sourceKey, targetKey, applyFlag);
    }

    /**
     * putProperty ignores a null GAID, so the target key stays absent until one is known; an
     * exception is logged and the event keeps whatever was already written.
     */
    @Override
    public void applyTo(TrackingEvent event) {
        try {
            String value = getGaid();
            event.putProperty(getDependencyTarget(), value);
            if (!TextUtils.isEmpty("get_gaid_duration")) {
                event.putCustomProperty("get_gaid_duration", SdkCore.getInstance().getIdManager().getGaidDuration());
            }
            if (!TextUtils.isEmpty("gaid_retry_times")) {
                event.putCustomProperty("gaid_retry_times", SdkCore.getInstance().getIdManager().getGaidRetryTimes());
            }
        } catch (Exception e) {
            SdkLogger.errorWithThrowable("DependencyGaid", "onDependencyChange json put error", e);
        }
    }

    public String getGaid() {
        return SdkCore.getInstance().getIdManager().getGaid();
    }
}
