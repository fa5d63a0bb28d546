package app.config;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

/**
 * The checkout component's remote config. No config endpoint exists, so the config is the one
 * handed in with the init params; each init then runs every listener and callback.
 */
public class RemoteConfig {
    private static final RemoteConfig INSTANCE = new RemoteConfig();

    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private final List<Runnable> callbacks = new CopyOnWriteArrayList<>();
    private volatile JSONObject config = new JSONObject();

    public static RemoteConfig getInstance() {
        return INSTANCE;
    }

    /**
     * Takes params' "config" ({} when none). The update is posted to the main Looper, so the
     * listeners and callbacks added right after init are there when it runs.
     */
    public void init(Context context, boolean debug, JSONObject params) {
        JSONObject given = params != null ? params.optJSONObject("config") : null;
        config = given != null ? given : new JSONObject();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                for (Listener listener : listeners) {
                    listener.onUpdate();
                }
                for (Runnable callback : callbacks) {
                    callback.run();
                }
            }
        });
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void addCallback(Runnable callback) {
        callbacks.add(callback);
    }

    /** Never null. */
    public JSONObject getConfig() {
        return config;
    }

    public interface Listener {
        void onUpdate();
    }
}
