package app.provider.spi;

import app.json.handler.JsonHandler;

import org.json.JSONObject;

/**
 * The registry of named JSON handlers.
 */
public interface RegistryProvider {
    void register(String name, JsonHandler handler);

    void unregister(String name);

    boolean dispatch(String name, JSONObject json);
}
