package app.auth;

import org.json.JSONObject;

/**
 * The wallet OAuth addresses: a web gateway and the client, app and mini-program addresses,
 * with a default for the last three.
 */
public class AuthMetaData {
    private final JSONObject json;

    public AuthMetaData(JSONObject json) {
        this.json = json;
    }

    public String getGateway() {
        return json.optString("gateway");
    }

    public String getClient() {
        return json.optString("client");
    }

    public String getApp() {
        return json.optString("app");
    }

    public String getMPlug() {
        return json.optString("mPlug");
    }

    public String getDefault() {
        return json.optString("default");
    }
}
