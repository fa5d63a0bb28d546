/*
 * Attaches an IPv6 address, read from the Ipv6Manager singleton through getIpv6, to a tracking
 * event as a Dependency. Any exception while doing so is logged and not thrown.
 */
package app.tracking;

import android.text.TextUtils;

import app.network.Ipv6Manager;
import app.util.SdkLogger;

public class Ipv6Params extends Dependency {
    public Ipv6Params(String dependencyName, boolean modify) {
        super(dependencyName, modify);
    }

    @Override
    public void applyTo(TrackingEvent event) {
        try {
            String ipv6Address = getIpv6();
            if (!TextUtils.isEmpty("") && !TextUtils.isEmpty(ipv6Address)) {
                event.putProperty("", ipv6Address);
            }
        } catch (Exception e) {
            SdkLogger.errorWithThrowable("DependencyIPv6","onDependencyChange json put error",e);
        }
    }

    public String getIpv6() {
        // Reads the manager's address again on each call, so every event gets the value current at
        // apply time.
        return Ipv6Manager.getInstance().getIpv6Address();
    }
}
