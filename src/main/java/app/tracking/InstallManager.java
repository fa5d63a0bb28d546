/*
 * Decides at startup, in the main process only, whether an install event still has to be tracked
 * and whether a deferred deeplink request should run. The persisted flags install_send and
 * install_track record past work; when either is set, the four startup dependencies are marked
 * ready straight away. The deferred deeplink request waits for the IPv6 listener and, if needed,
 * for the user_agent dependency. DeferredDeeplinkHandler releases deferred_deeplink and records
 * the attempt whatever the outcome.
 */
package app.tracking;

import app.network.Ipv6Manager;
import app.util.JsonValidator;
import app.util.SdkLogger;
import com.reyun.solar.engine.utils.SharedPreferenceManager;
import org.json.JSONObject;
import solar.engine.api.DelayDeepLinkCallback;

/**
 * @hide
 */
public class InstallManager {


    /**
     * Guards the user_agent listener, which can run each time that dependency notifies, so only
     * one request is started from it.
     */
    public volatile boolean deferredDeeplinkRequested = false;

    /**
     * @hide
     */
    public InstallManager() {
    }

    /**
     * @hide
     */
    public void init() {
        if (!SdkCore.getInstance().isMainProcess()) {
            return;
        }
        SdkLogger.debug("InstallManager", "init InstallManager.");
        SdkCore sdkCore = SdkCore.getInstance();

        boolean isReportedInstall = SharedPreferenceManager.getInstance().getBoolean("install_send", false);
        boolean isTrackedInstall = SharedPreferenceManager.getInstance().getBoolean("install_track", false);

        // After this, isTrackedInstall is true unless neither flag was set and no first-day state
        // exists; that case alone creates an install event below.
        isTrackedInstall = shouldTrackInstall(isReportedInstall, isTrackedInstall);


        if (!isReportedInstall && !isTrackedInstall) {
            TrackingEvent trackingEvent = EventFactory.createAppInstallEvent();
            sdkCore.getUserProfile().track(trackingEvent);
            SdkLogger.debug("InstallManager", "track install event id = " +
                    (trackingEvent == null ? "null" : trackingEvent.getEventId()));
        }

        // When this run has just tracked the install event, none of the four dependencies is
        // marked ready here; deferred_deeplink is then released by requestDelayDeeplink or the
        // handler.
        if (isReportedInstall || isTrackedInstall) {
            DependencyManager dependencyManager = sdkCore.getDependencyManager();
            dependencyManager.markReady("install_track");
            dependencyManager.markReady("install_report");
            dependencyManager.markReady("deferred_deeplink");
            dependencyManager.markReady("ipv6");
        }

        Ipv6Manager.getInstance().requestIpv6();
        // Passing the reported flag means a reported install never starts a request; its
        // deferred_deeplink was already marked ready above.
        requestDelayDeeplink(isReportedInstall);
        SdkLogger.debug("InstallManager", "isTrackedInstall = " + isTrackedInstall + " isReportInstall = " + isReportedInstall);
    }


    public final void requestDelayDeeplink(boolean isReportedInstall) {
        if (!isReportedInstall) {
            boolean isEnableDelayDeepLink = SdkCore.getInstance().getInitConfig().isEnableDelayDeepLink();
            boolean isDelayDeeplinkSend = SharedPreferenceManager.getInstance().getBoolean("delay_deep_link_send", false);
            boolean isFirstStart = SdkCore.getInstance().isFirstSdkStart();

            SdkLogger.debug("InstallManager", "isReportedInstall: " + isReportedInstall +
                    ", isEnableDelayDeepLink: " + isEnableDelayDeepLink +
                    ", isDelayDeeplinkSend: " + isDelayDeeplinkSend +
                    ", isFirstStart: " + isFirstStart);

            // All four conditions must hold; otherwise deferred_deeplink is marked ready at once,
            // without a request.
            if (isEnableDelayDeepLink && !isDelayDeeplinkSend && !isReportedInstall && isFirstStart) {
                SdkLogger.debug("InstallManager", "add ipv6 listener and request delay deep link");
                Ipv6Manager.getInstance().addListener((code, message) -> onIpv6Result(code, message));
            } else {
                SdkCore.getInstance().getDependencyManager().markReady("deferred_deeplink");
            }
        }

    }

    public final void onIpv6Result(int code, String message) {
        // code and message are only logged; the request goes ahead whatever the IPv6 outcome.
        SdkLogger.debug("InstallManager", "onGetIPV6Result code = " + code + " message = " + message);

        Dependency userAgentDependency = SdkCore.getInstance().getDependencyManager().getDependency("user_agent");
        if (userAgentDependency != null && !userAgentDependency.isReady()) {
            // The empty id means a second registration under the same id is dropped by
            // addListener.
            userAgentDependency.addListener("", new DependencyListener() {
                @Override
                public void onDependencyChanged(Dependency dependency) {
                    if (!deferredDeeplinkRequested) {
                        deferredDeeplinkRequested = true;
                        DeferredDeeplinkManager.getInstance().requestDeferredDeeplink(new DeferredDeeplinkHandler());
                    }
                }
            });
        } else {
            DeferredDeeplinkManager.getInstance().requestDeferredDeeplink(new DeferredDeeplinkHandler());
        }

    }


    public final boolean shouldTrackInstall(boolean isReportedInstall, boolean isTrackedInstall) {
        // is_frist_day stored as false, or a stored frist_day_start_time, shows first-day state
        // from earlier runs. install_track is then persisted as true, so init creates no install
        // event.
        if (!isReportedInstall && !isTrackedInstall && isNewInstallPending()) {
            SharedPreferenceManager.getInstance().putBoolean("install_track", true);
            isTrackedInstall = true;
        }

        // A reported install is also recorded as tracked, so both flags agree from then on.
        if (isReportedInstall && !isTrackedInstall) {
            SharedPreferenceManager.getInstance().putBoolean("install_track", true);
            isTrackedInstall = true;
        }

        return isTrackedInstall;
    }

    public final boolean isNewInstallPending() {
        // is_frist_day defaults to true and frist_day_start_time to empty when absent, so a fresh
        // store reports nothing pending.
        boolean isFirstDay = SharedPreferenceManager.getInstance().getBoolean("is_frist_day", true);
        String firstDayStartTime = SharedPreferenceManager.getInstance().getString("frist_day_start_time", "");
        return !isFirstDay || !JsonValidator.isEmptyString(firstDayStartTime);
    }

    /**
     * Both outcomes release deferred_deeplink and persist delay_deep_link_send, which stops
     * requestDelayDeeplink from asking again. The app's callback is told; without one the
     * "not found" line is logged (getDefaultCallback always returns null).
     */
    public static class DeferredDeeplinkHandler implements DeferredDeeplinkManager.DeferredDeeplinkCallback {

        @Override
        public void onDeferredSuccess(int duration, JSONObject result) {
            SdkCore.getInstance().getDependencyManager().markReady("deferred_deeplink");
            SharedPreferenceManager.getInstance().putBoolean("delay_deep_link_send", true);
            DelayDeepLinkCallback callback = SdkCore.getInstance().getDelayDeepLinkCallback();
            if (callback != null) {
                callback.onSuccess(result);
                return;
            }
            SdkCore.getInstance().getDefaultCallback();
            SdkLogger.debug("InstallManager", "not found DeferredDeepLinkCallback-onReceivedSuccess.");
        }

        @Override
        public void onDeferredFailed(int duration, int code) {
            // The failure code is passed on; the duration given by the manager is not forwarded to
            // the app callback.
            SdkCore.getInstance().getDependencyManager().markReady("deferred_deeplink");
            SharedPreferenceManager.getInstance().putBoolean("delay_deep_link_send", true);
            DelayDeepLinkCallback callback = SdkCore.getInstance().getDelayDeepLinkCallback();
            if (callback != null) {
                callback.onFailed(code);
                return;
            }
            SdkCore.getInstance().getDefaultCallback();
            SdkLogger.debug("InstallManager", "not found DeferredDeepLinkCallback-onReceivedFailed.");
        }
    }

}
