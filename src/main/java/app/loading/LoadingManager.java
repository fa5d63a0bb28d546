/*
 * Keeps one shared on/off flag and a list of indicator objects. Every method synchronizes on the
 * single instance, and getIndicators returns a copy that callers can iterate without the lock.
 */
package app.loading;

import java.util.ArrayList;
import java.util.List;

/**
 * Whether the component shows loading indicators, and which.
 */
public class LoadingManager {
    private static final LoadingManager INSTANCE = new LoadingManager();

    private final List<Object> indicators = new ArrayList<>();
    /**
     * False until setEnabled is called.
     */
    private boolean enabled;

    public static LoadingManager getInstance() {
        return INSTANCE;
    }

    public synchronized void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public synchronized boolean isEnabled() {
        return enabled;
    }

    /**
     * Empties the indicators only; enabled keeps its value.
     */
    public synchronized void clear() {
        indicators.clear();
    }

    public synchronized void addIndicator(Object indicator) {
        indicators.add(indicator);
    }

    public synchronized List<Object> getIndicators() {
        return new ArrayList<>(indicators);
    }
}
