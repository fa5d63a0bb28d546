/*
 * HandlerCache implementation that can be created with no arguments.
 */
package app.json.bridge;

import bridge.HandlerCache;

import java.util.WeakHashMap;

public class WeakCacheFactory implements HandlerCache {

    public WeakCacheFactory() {
        new WeakHashMap();
    }
}
