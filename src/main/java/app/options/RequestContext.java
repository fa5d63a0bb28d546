/*
 * Holds a request's product and locale, a mutable map of string options, and a creation time
 * stamped once in the constructor; two boolean flags are read from that map.
 */
package app.options;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The product, locale and options a checkout request was made with.
 */
public class RequestContext {
    private final String product;
    private final Locale locale;
    /**
     * A plain HashMap, not synchronized; setting a key again replaces its value.
     */
    private final Map<String, String> options = new HashMap<>();
    private final long startTime;

    public RequestContext(String product, Locale locale) {
        this.product = product;
        this.locale = locale;
        // Wall-clock ms since the epoch, taken once, when the object is built.
        this.startTime = System.currentTimeMillis();
    }

    /** When the request was made, in ms. */
    public long getStartTime() {
        return startTime;
    }

    public void setOption(String key, String value) {
        options.put(key, value);
    }

    /** Null when unset. */
    public String getOption(String key) {
        return options.get(key);
    }

    public String getProduct() {
        return product;
    }

    public Locale getLocale() {
        return locale;
    }

    public boolean isLogVerbose() {
        // Off unless the option is exactly "true", with case counted.
        return "true".equals(getOption("logVerbose"));
    }

    public boolean isAnalyticsEnabled() {
        // On unless the option is exactly "false", so an unset option or "FALSE" leaves it on.
        return !"false".equals(getOption("analyticsEnabled"));
    }
}
