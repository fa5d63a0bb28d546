/*
 * Copies install referrer details from the InstallReferrerManager singleton into a tracking
 * event's inner properties, under keys that start with an underscore. Every getter runs first and
 * the values are then written one by one, with each value written only when present: strings only
 * when non-empty, timestamps only when greater than zero. Both constructors pass their arguments
 * straight to Dependency. Any exception is logged instead of thrown, so the event goes on without
 * the missing fields.
 */
package app.tracking;

import android.text.TextUtils;

import referrer.InstallReferrerManager;
import app.util.SdkLogger;

public class InstallReferrerParams extends Dependency {
    public InstallReferrerParams(String eventName, String target, boolean ignoreStartTime) {
        super(eventName, target, ignoreStartTime);
    }
    public InstallReferrerParams(String dependencyName, boolean modify) {
        super(dependencyName, modify);
    }

    @Override
    public void applyTo(TrackingEvent event) {

        try {

            InstallReferrerManager client = InstallReferrerManager.getInstance();
            String referrer = client.getInstallReferrer();
            // The timestamps are in seconds; a value of zero or below counts as absent and gets no
            // key.
            long clickTime = client.getReferrerClickTimestampSeconds();
            long clickTimeServer = client.getReferrerClickTimestampServerSeconds();
            long installTime = client.getInstallBeginTimestampSeconds();
            long installTimeServer = client.getInstallBeginTimestampServerSeconds();
            String version = client.getInstallVersion();
            boolean googlePlayInstant = client.getGooglePlayInstant();

            if (!TextUtils.isEmpty(referrer)) {
                event.putInnerProperty("_install_referrer", referrer);
            }
            if(clickTime > 0) {
                event.putInnerProperty("_referrer_click_timestamp_seconds", clickTime);
            }
            if(clickTimeServer > 0) {
                event.putInnerProperty("_referrer_click_timestamp_server_seconds", clickTimeServer);
            }
            if(installTime > 0) {
                event.putInnerProperty("_install_begin_timestamp_seconds", installTime);
            }
            if(installTimeServer > 0) {
                event.putInnerProperty("_install_begin_timestamp_server_seconds", installTimeServer);
            }
            if (!TextUtils.isEmpty(version)) {
                event.putInnerProperty("_install_version", version);
            }
            // The instant flag is only meaningful when referrer data was received
            if (!TextUtils.isEmpty(version) || !TextUtils.isEmpty(referrer)) {
                // A non-empty referrer with an empty version still writes the flag, even when it
                // is false.
                event.putInnerProperty("_google_play_instant", googlePlayInstant);
            }
        } catch (Exception e) {
            SdkLogger.errorWithThrowable("GoogleInstallReferrer", "DependencyGoogleInstallReferrer Exception : ", e);
        }

    }
}
