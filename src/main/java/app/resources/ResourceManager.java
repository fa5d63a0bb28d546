package app.resources;

import android.content.Context;

import org.json.JSONObject;

/**
 * The checkout component's page resources. No resource endpoint exists, so it keeps the values
 * of the latest init.
 */
public class ResourceManager {
    private static final ResourceManager INSTANCE = new ResourceManager();

    private volatile String environment;
    private volatile String locale;

    public static ResourceManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String environment, String locale, boolean debug, JSONObject params) {
        this.environment = environment;
        this.locale = locale;
    }

    public String getEnvironment() {
        return environment;
    }

    public String getLocale() {
        return locale;
    }
}
