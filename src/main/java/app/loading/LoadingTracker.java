package app.loading;

import app.options.RequestContext;

import org.json.JSONObject;

/**
 * The loading phase of the latest request: when it started, its product and track info.
 */
public class LoadingTracker {
    private static final LoadingTracker INSTANCE = new LoadingTracker();

    public volatile long startTime;
    public volatile String product;
    public volatile JSONObject trackInfo;

    public static LoadingTracker getInstance() {
        return INSTANCE;
    }

    public void start(RequestContext config, JSONObject trackInfo) {
        this.startTime = System.currentTimeMillis();
        this.product = config.getProduct();
        this.trackInfo = trackInfo;
    }
}
