package config;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds the server config of the checkout component (for example the per-product security
 * configs under "pl_sec").
 */
public class ServerConfig {
    private static final ServerConfig INSTANCE = new ServerConfig();
    private volatile JSONObject config = new JSONObject();

    public static ServerConfig getInstance() {
        return INSTANCE;
    }

    /** Null when absent. */
    public JSONArray getJsonArray(String key) {
        return config.optJSONArray(key);
    }

    public void update(JSONObject config) {
        this.config = config != null ? config : new JSONObject();
    }
}
