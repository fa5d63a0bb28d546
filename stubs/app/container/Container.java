package app.container;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.config.InitOptions;
import app.json.handler.HandlerRegistry;
import app.json.handler.JsonHandler;
import app.webview.provider.DefaultProviderInit;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the webview container: keeps each config it is initialised with, runs its provider
 * init, and answers on the main Looper; routes subscriptions to the shared handler registry.
 */
public abstract class Container {
    /** Every config init was called with, in order. */
    public static final List<ContainerConfig> configs = new CopyOnWriteArrayList<>();
    /** "onError" or "onInitializeFailed": a test's own call makes the next init fail that way. */
    public static volatile String nextFailure;

    public static void init(Context context, ContainerConfig config, final InitCallback callback) {
        configs.add(config);
        new DefaultProviderInit().init(context, new InitOptions());
        final String failure = nextFailure;
        nextFailure = null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if ("onError".equals(failure)) {
                    callback.onError("INIT_ERROR", "container init failed");
                } else if ("onInitializeFailed".equals(failure)) {
                    callback.onInitializeFailed("INIT_FAILED", "container init failed");
                } else {
                    callback.onInitialized();
                }
            }
        });
    }

    public static void subscribe(String event, JsonHandler handler) {
        HandlerRegistry.getInstance().register(event, handler);
    }

    /** Drops every subscription and every plugin registered with the event center. */
    public static void destroy() {
        HandlerRegistry.getInstance().clear();
        EventCenter.getInstance().plugins.clear();
    }
}
