package app.tracking;

import com.reyun.solar.engine.tracker.EventType;

import java.util.concurrent.ConcurrentHashMap;

import app.util.SdkLogger;

/**
 * Holds one Dependency per name. Events and the init step wait on them through DependencyProxy;
 * each is marked ready by the component that provides its value.
 */
public class DependencyManager {
    public final ConcurrentHashMap<String, Dependency> dependencies = new ConcurrentHashMap<>();
    public volatile boolean debugModel;

    public DependencyManager() {
        add(new InstallTrackDependency("install_track", false));
        add(new InstallReportDependency("install_report", false));
        // InstallManager marks it: through its DeferredDeeplinkHandler, or at once when
        // requestDelayDeeplink will not ask for a deferred deep link (decided at init, when the
        // config and the first-start flag are known).
        add(new DeeplinkDurationParams("deferred_deeplink", false));
        add(new Ipv6Params("ipv6", false));
        add(new UserAgentDependency("user_agent", "_ua", false));
        add(new OaidDependency("oaid", "_oaid", false));
        add(new PlainDependency("oaid_first_call", false));
        add(new GaidDependency("gaid", "_gaid", false));
        add(new AppSetIdDependency("app_set_id", "_appset_id", false));
        add(new InstallReferrerParams("install_referrer", false));
        // No Meta referrer source exists, so there is nothing to wait for.
        add(new MetaInstallReferrerDependency("meta_install_referrer", true));
        add(new NoOpDependency("remote_config_init", false));
    }

    public final void add(Dependency dependency) {
        dependencies.put(dependency.getDependencyName(), dependency);
    }

    public void markReady(String name) {
        Dependency dependency = getDependency(name);
        if (dependency == null) {
            SdkLogger.debug("DependencyManager", "unknown dependency " + name);
            return;
        }
        dependency.setReady(true);
        dependency.notifyListeners();
    }

    public void markReadyDelayed(String name, long delayMs) {
        SdkCore.getInstance().getTimerManager().runDelayed(delayMs, timerId -> markReady(name));
    }

    public Dependency getDependency(String name) {
        return name == null ? null : dependencies.get(name);
    }

    /**
     * A new proxy over the named set; "sdk_init" waits for remote config only.
     */
    public DependencyProxy createDependency(String name) {
        return "sdk_init".equals(name) ? proxyOf("remote_config_init") : proxyOf(name);
    }

    /**
     * A new proxy per event, since a proxy's ready latch fires once. The install event waits for
     * the device facts it carries; other events of tracker type 1 wait until the install event
     * was tracked and reported.
     */
    public DependencyProxy getEventDependenciesOf(TrackingEvent event) {
        if (event != null && event.getEventType() == EventType.TRACK_EVENT_TYPE_APPLICATION_INSTALL) {
            return proxyOf("deferred_deeplink", "ipv6", "user_agent", "oaid", "gaid", "app_set_id",
                    "install_referrer", "meta_install_referrer");
        }
        if (event != null && event.getTracker() != null && event.getTracker().getType() == 1) {
            return proxyOf("install_track", "install_report");
        }
        return proxyOf();
    }

    public int getReportType(TrackingEvent event) {
        return event != null && event.getEventType() == EventType.TRACK_EVENT_TYPE_APPLICATION_INSTALL ? 1 : 2;
    }

    public void setDebugModel(boolean debugModel) {
        this.debugModel = debugModel;
    }

    public final DependencyProxy proxyOf(String... names) {
        ConcurrentHashMap<String, Dependency> set = new ConcurrentHashMap<>();
        for (String name : names) {
            Dependency dependency = getDependency(name);
            if (dependency != null) {
                set.put(name, dependency);
            }
        }
        return new DependencyProxy(set);
    }
}
