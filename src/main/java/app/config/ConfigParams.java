package app.config;

import android.text.TextUtils;

import app.options.RequestContext;

import logging.AppLogger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The parameters remote config and resources are initialised with.
 */
public abstract class ConfigParams {
    /**
     * The resource params plus, under "config", the remote config the host hands in as the JSON
     * option "remoteConfig" (there is no config endpoint to fetch it from).
     */
    public static JSONObject getConfigParams(RequestContext config) {
        JSONObject params = getResourceParams(config);
        String remoteConfig = config.getOption("remoteConfig");
        try {
            if (!TextUtils.isEmpty(remoteConfig)) {
                params.put("config", new JSONObject(remoteConfig));
            }
        } catch (JSONException e) {
            AppLogger.error("ConfigParams", "remoteConfig is not JSON");
        }
        return params;
    }

    /** {product, locale, environment}. */
    public static JSONObject getResourceParams(RequestContext config) {
        JSONObject params = new JSONObject();
        try {
            params.put("product", config.getProduct())
                .put("locale", String.valueOf(config.getLocale()))
                .put("environment", FeatureSwitches.getEnvironment(config));
        } catch (JSONException e) {
            AppLogger.exception("ConfigParams", e);
        }
        return params;
    }
}
