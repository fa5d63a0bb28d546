/*
 * Holds a set of named dependencies and calls a DependencyCallback once they are all ready. Each
 * request registers a listener on every dependency. When any dependency changes, its listener
 * checks the readiness of the whole map and, if the latch is still unset, sets it and calls back.
 * Event-bound requests also let each changed dependency write into the event, while keyed requests
 * only wait. The lock serialises listener registration with the readiness scan in isAllReady.
 */
package app.tracking;

import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.SdkLogger;

public class DependencyProxy {

    /**
     * Latch set by the listeners so that onDependenciesReady runs only once per proxy. Nothing in
     * this class ever clears it. Atomic, so that two dependencies that notify from two threads at
     * once cannot both set it.
     */
    public final AtomicBoolean ready = new AtomicBoolean(false);

    /**
     * Maps each key to a Dependency. The map is held by reference, so entries the caller adds
     * later are seen by later scans.
     */
    public final ConcurrentHashMap dependencies;

    /**
     * Guards registration and isAllReady; toJson synchronises on the instance instead.
     */
    public final Object lock = new Object();

    public DependencyProxy(ConcurrentHashMap dependencies) {
        this.dependencies = dependencies;
    }

    public ConcurrentHashMap getDependencies() {
        return dependencies;
    }

    /**
     * Maps each key to that dependency's readiness, for example {"a":true,"b":false}. Null values
     * are skipped, and a null or empty map gives {}.
     */
    public synchronized JSONObject toJson() {

        JSONObject json = new JSONObject();
        if (dependencies == null || dependencies.isEmpty()) {
            return json;
        }

        try {
            for (Map.Entry entry : (Set<Map.Entry>) dependencies.entrySet()) {
                Dependency dependency = (Dependency) entry.getValue();
                if (dependency == null) continue;
                json.put((String)entry.getKey(), dependency.isReady());
            }
        } catch (JSONException e) {
            SdkLogger.errorWithThrowable("DependencyProxy", "getDependency error", e);
        }

        return json;
    }

    public boolean isReady() {
        return this.ready.get();
    }

    public boolean isAllReady() {
        // An empty map counts as all ready, and a null entry in the map never blocks readiness.
        if (dependencies == null || dependencies.isEmpty()) {
            return true;
        } else {
            synchronized(this.lock) {
                for (Dependency dependency : (Collection<Dependency>) this.dependencies.values()) {
                    if (dependency != null && !dependency.isReady()) {
                        return false;
                    }
                }

                return true;
            }
        }
    }

    public void requestDependencies(TrackingEvent event, final DependencyCallback callback) {
        if (callback == null) {
            return;
        }

        synchronized (this.lock) {
            for (Map.Entry entry : (Set<Map.Entry>) this.dependencies.entrySet()) {
                Dependency dependency = (Dependency) entry.getValue();
                if (dependency == null) continue;
                // All listeners for one request share the event's id as their key, or "" when
                // there is no event.
                dependency.addListener(event == null ? "" : event.getEventId(), new DefaultDependencyListener(this, event, callback));
            }
        }
    }

    public void setReady(boolean ready) {
        this.ready.set(ready);
    }

    public void requestDependenciesWithKey(String key, final DependencyCallback callback) {
        if (callback != null && this.dependencies != null) {
            synchronized(this.lock) {
                for (Map.Entry entry : (Set<Map.Entry>) this.dependencies.entrySet()) {
                    Dependency dependency = (Dependency) entry.getValue();
                    if (dependency == null) continue;
                    // Registers under the caller's key, with a listener that has no event to fill.
                    dependency.addListener(key, new DefaultInitDependencyListener(this, callback));
                }
            }
        }
    }

    public static class DefaultDependencyListener implements DependencyListener {
        public final TrackingEvent event;
        public final DependencyCallback callback;
        public final DependencyProxy proxy;

        public DefaultDependencyListener(DependencyProxy proxy, TrackingEvent event, DependencyCallback callback) {
            this.proxy = proxy;
            this.event = event;
            this.callback = callback;
        }

        @Override
        public void onDependencyChanged(Dependency dependency) {
            // The dependency writes its value into the event before the readiness check. That way
            // the event already carries this dependency's value when the callback runs. With no
            // event there is nothing to fill.
            if (this.event != null) {
                dependency.applyTo(this.event);
            }
            SdkLogger.debug("DependencyProxy", "DefaultDependencyListener Dependency change: " + dependency.getDependencyName() + " isReady: " + dependency.isReady());

            // isAllReady is checked before compareAndSet. When several listeners see full
            // readiness at once, only the one that flips the latch calls back.
            if (proxy.isAllReady() && proxy.ready.compareAndSet(false, true)) {
                this.callback.onDependenciesReady(proxy.getDependencies());
            }

        }
    }

    /**
     * Same readiness gate as DefaultDependencyListener, used for keyed requests where no event is
     * filled.
     */
    public static class DefaultInitDependencyListener implements DependencyListener {
        public final DependencyCallback callback;
        public final DependencyProxy proxy;

        public DefaultInitDependencyListener(DependencyProxy proxy, DependencyCallback callback) {
            this.proxy = proxy;
            this.callback = callback;
        }

        @Override
        public void onDependencyChanged(Dependency dependency) {
            SdkLogger.debug("DependencyProxy", "DefaultInitDependencyListener Dependency change: " + dependency.getDependencyName() + " isReady: " + dependency.isReady());

            if (proxy.isAllReady() && proxy.ready.compareAndSet(false, true)) {
                this.callback.onDependenciesReady(proxy.getDependencies());
            }
        }
    }

}
