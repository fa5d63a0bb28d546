package app.provider.spi;

import org.json.JSONObject;

/**
 * Dispatches to, and removes, named JSON handlers.
 */
public interface SimpleRegistryProvider {
    void unregister(String name);

    boolean dispatch(String name, JSONObject json);
}
