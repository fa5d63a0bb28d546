/*
 * Implements JsonHandlerDispatcher over the shared HandlerRegistry singleton. It can remove and
 * dispatch handlers but cannot register them.
 */
package app.json.bridge;

import app.json.handler.HandlerRegistry;

import bridge.JsonHandlerDispatcher;

import org.json.JSONObject;

public class SimpleRegistryAdapter implements JsonHandlerDispatcher {

    @Override
    public void unregister(String builtInName) {
        HandlerRegistry.getInstance().unregister(builtInName);
    }

    @Override
    public boolean dispatch(String content, JSONObject jsonObject) {
        return HandlerRegistry.getInstance().dispatch(content, jsonObject);
    }
}
