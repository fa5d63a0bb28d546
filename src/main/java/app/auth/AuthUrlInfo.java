/*
 * Wraps a wallet request's JSON and exposes its "metaData" object as AuthMetaData.
 */
package app.auth;

import org.json.JSONObject;

/**
 * The OAuth addresses of a wallet request.
 */
public class AuthUrlInfo {
    private final JSONObject json;

    public AuthUrlInfo(JSONObject json) {
        this.json = json;
    }

    public AuthMetaData getMetaData() {
        JSONObject metaData = json.optJSONObject("metaData");
        // Null when "metaData" is missing or not an object; otherwise a new wrapper is built on
        // each call.
        return metaData != null ? new AuthMetaData(metaData) : null;
    }
}
