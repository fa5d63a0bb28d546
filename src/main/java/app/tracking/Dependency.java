package app.tracking;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * @hide
 */
public abstract class Dependency {

    /**
     * Stores dependency state.
     */
    public boolean ready;

    public final String dependencyTarget;
    public final String dependencyName;
    /**
     * Created lazily inside addListener and stays null until then.
     */
    public ConcurrentHashMap<String, DependencyListener> listeners;
    public final Object lock = new Object();

    /**
     * @hide
     *
     * @param name   String
     * @param ready  boolean
     */
    public Dependency(String name, boolean ready) {
        this.dependencyName = name;
        this.dependencyTarget = "";
        this.ready = ready;
    }

    /**
     * @hide
     *
     * @param name   String
     * @param target String
     * @param ready  boolean
     */
    public Dependency(String name, String target, boolean ready) {
        this.dependencyName = name;
        this.dependencyTarget = target;
        this.ready = ready;
    }

    /**
     * @hide
     */
    public abstract void applyTo(TrackingEvent event);

    /**
     * @hide
     *
     * @return String
     */
    public String getDependencyName() {
        return dependencyName;
    }

    /**
     * @hide
     *
     * @return String
     */
    public String getDependencyTarget() {
        return dependencyTarget;
    }

    /**
     * @hide
     *
     * @return boolean
     */
    public boolean isReady() {
        return ready;
    }

    /**
     * @hide
     *
     * @param id       String
     * @param listener DependencyListener
     */
    public void addListener(String id, DependencyListener listener) {
        // The first listener for an id wins; later ones with the same id are ignored.
        synchronized (lock) {
            if (listeners == null) {
                listeners = new ConcurrentHashMap<String, DependencyListener>();
            }
            if (!listeners.containsKey(id)) {
                listeners.put(id, listener);
            }
        }
    }

    /**
     * @hide
     */
    public void clearListeners() {
        if (listeners == null) {
            return;
        }

        synchronized (lock) {
            listeners.clear();
        }
    }

    /**
     * @hide
     */
    public void notifyListeners() {
        // Listeners are not removed after they are called, so every call to this method runs them
        // all again. They run outside the lock, since a listener takes its proxy's lock, which
        // DependencyProxy holds while it adds listeners here.
        if (listeners == null || listeners.isEmpty()) {
            return;
        }

        List<DependencyListener> snapshot;
        synchronized (lock) {
            snapshot = new ArrayList<DependencyListener>(listeners.values());
        }
        for (DependencyListener listener : snapshot) {
            if (listener != null) {
                listener.onDependencyChanged(this);
            }
        }
    }

    /**
     * @hide
     *
     * @param ready boolean
     */
    public void setReady(boolean ready) {
        // Does not notify listeners; callers must call notifyListeners themselves.
        this.ready = ready;
    }

    /**
     * @hide
     *
     * @return String
     */
    @Override
    public String toString() {
        return  "isReady = " + ready + ", dependencyTarget = " + dependencyTarget + ", dependencyName = " + dependencyName;
    }

}
