/*
 * Implements JsonHandlerManager by forwarding register, unregister and dispatch to the
 * HandlerRegistry singleton. Every adapter therefore shares one handler table, and handlers
 * registered here are visible to any other HandlerRegistry caller.
 */
package app.json.bridge;

import app.json.handler.HandlerRegistry;
import app.json.handler.JsonHandler;

import bridge.JsonHandlerManager;

import org.json.JSONObject;

public class RegistryAdapter implements JsonHandlerManager {

    @Override
    public void register(String builtInName, JsonHandler handler) {
        HandlerRegistry.getInstance().register(builtInName, handler);
    }

    @Override
    public void unregister(String builtInName) {
        HandlerRegistry.getInstance().unregister(builtInName);
    }

    @Override
    public boolean dispatch(String content, JSONObject jsonObject) {
        return HandlerRegistry.getInstance().dispatch(content, jsonObject);
    }
}
