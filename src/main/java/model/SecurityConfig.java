/*
 * Holds the app name, workspace id and app id, fixed at construction, plus an environment and
 * secret key that may be absent. It is built either from the three ids alone, which leaves
 * environment, secret key and the stored JSON null, or from a JSONObject that fills all five.
 * toString writes the fields back out as JSON text.
 */
package model;

import logging.AppLogger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The parameters the device-security SDK is set up with for one product. Only a config read from
 * JSON keeps that JSON, and only such a config is saved.
 */
public class SecurityConfig {
    /**
     * Set only by the JSON constructor; it stays null when the config is built from the three ids.
     */
    private JSONObject jsonObject;
    private final String appName;
    private final String workspaceId;
    private final String appId;
    private String environment;
    private String secretKey;

    public SecurityConfig(String appName, String workspaceId, String appId) {
        this.appName = appName;
        this.workspaceId = workspaceId;
        this.appId = appId;
    }

    public SecurityConfig(JSONObject json) {
        // optString without a fallback gives an empty string for a missing key, so on this path
        // the three ids are never null.
        this(json.optString("appName"), json.optString("workspaceId"), json.optString("appId"));
        // Passing null as the fallback keeps a missing environment or secret key null instead of
        // turning it into an empty string.
        this.environment = json.optString("environment", null);
        this.secretKey = json.optString("secretKey", null);
        this.jsonObject = json;
    }

    public JSONObject getJsonObject() {
        return jsonObject;
    }

    public String getAppName() {
        return appName;
    }

    public String getWorkspaceId() {
        return workspaceId;
    }

    public String getAppId() {
        return appId;
    }

    public String getEnvironment() {
        return environment;
    }

    public String getSecretKey() {
        return secretKey;
    }

    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        try {
            // JSONObject.put with a null value removes the key rather than storing JSON null, so
            // null fields are simply left out of the output text.
            json.put("appName", appName).put("workspaceId", workspaceId).put("appId", appId)
                    .put("environment", environment).put("secretKey", secretKey);
        } catch (JSONException e) {
            AppLogger.exception("SecurityConfig.toString", e);
        }
        return json.toString();
    }
}
