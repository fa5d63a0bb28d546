/*
 * Keeps one lazily created registry mapping names to JsonHandlers. Dispatch uses the content
 * string itself as the lookup key.
 */
package app.json.handler;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class HandlerRegistry {
    public static HandlerRegistry instance;
    public Map handlers = new HashMap();

    public static HandlerRegistry getInstance() {
        if (instance == null) {
            instance = new HandlerRegistry();
        }
        return instance;
    }

    public void register(String builtInName, JsonHandler handler) {
        // Registering an existing name replaces its earlier handler.
        handlers.put(builtInName, handler);
    }

    public void unregister(String builtInName) {
        // Removing a name that is not registered does nothing.
        if (handlers.containsKey(builtInName)) {
            handlers.remove(builtInName);
        }
    }

    public boolean dispatch(String content, JSONObject jsonObject) {
        JsonHandler handler = (JsonHandler) handlers.get(content);
        // With no handler for content, dispatch returns false. Otherwise it returns the handler's
        // own result.
        if (handler != null) {
            return handler.handle(content, jsonObject);
        }
        return false;
    }

    public void clear() {
        handlers.clear();
    }
}
