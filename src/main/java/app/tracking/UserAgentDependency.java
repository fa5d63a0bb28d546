/*
 * Fetches the user agent from the device info manager each time applyTo runs and writes it into
 * the event under this dependency's target key. An empty result, or one replaced by an empty
 * string after a lookup exception, leaves the event unchanged.
 */
package app.tracking;

import android.text.TextUtils;

import app.util.SdkLogger;

public class UserAgentDependency extends Dependency {
    public UserAgentDependency(String dependencyName, String dependencyTarget, boolean ready) {
        super(dependencyName, dependencyTarget, ready);
    }

    public String getUserAgent() {
        String ua = "";
        try {
            ua = SdkCore.getInstance().getDeviceInfoManager().getUserAgent();
        } catch (Exception e) {
            SdkLogger.errorWithThrowable("UserAgentDependency", "getResult error", e);
        }
        return ua;
    }

    @Override
    public void applyTo(TrackingEvent event) {
        String ua = getUserAgent();
        if (!TextUtils.isEmpty(ua)) {
            event.updateProperty(getDependencyTarget(), ua);
        }
    }
}
