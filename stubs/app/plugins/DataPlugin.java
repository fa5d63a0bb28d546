package app.plugins;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the webview container's data plugin: the page data it keeps.
 */
public class DataPlugin {
    public static final Map<String, Object> data = new ConcurrentHashMap<>();

    public static void clearData() {
        data.clear();
    }
}
