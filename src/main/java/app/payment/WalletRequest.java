/*
 * Reads each field from the wrapped JSON on every call, so nothing is cached. Nested objects
 * become new Options or AuthUrlInfo wrappers per call, or null when absent. A null JSON is
 * replaced by an empty object, so every getter returns its default instead of throwing.
 */
package app.payment;

import app.auth.AuthUrlInfo;

import org.json.JSONObject;

/**
 * A wallet payment request as the page sends it; each getter reads the key of its name.
 */
public class WalletRequest {
    private final JSONObject json;

    public WalletRequest(JSONObject json) {
        this.json = json != null ? json : new JSONObject();
    }

    public JSONObject toJson() {
        // Returns the live object, so changes made through it show in every getter.
        return json;
    }

    public boolean isLandscape() {
        // optBoolean gives false when the key is missing or not a boolean, and also reads the
        // string "true" as true.
        return json.optBoolean("landscape");
    }

    public Options getOptions() {
        JSONObject options = json.optJSONObject("options");
        // Null when the key is missing or is not a JSON object.
        return options != null ? new Options(options) : null;
    }

    public JSONObject getTrackInfo() {
        return json.optJSONObject("trackInfo");
    }

    /** The wallet app's package. */
    public String getAppIdentifier() {
        // A missing key gives an empty string, not null.
        return json.optString("appIdentifier");
    }

    public AuthUrlInfo getAuthUrlInfo() {
        JSONObject info = json.optJSONObject("authUrlInfo");
        return info != null ? new AuthUrlInfo(info) : null;
    }

    public boolean isOauthPending() {
        return json.optBoolean("oauthPending");
    }

    public boolean isLoginRequired() {
        return json.optBoolean("loginRequired");
    }

    public boolean isNativeLogin() {
        return json.optBoolean("nativeLogin");
    }

    public boolean isRedirectFlow() {
        return json.optBoolean("redirectFlow");
    }

    public boolean isAuthorizing() {
        return json.optBoolean("authorizing");
    }

    public String getAuthType() {
        // Unlike getAppIdentifier, a missing key gives null.
        return json.optString("authType", null);
    }

    public static class Options {
        private final JSONObject json;

        public Options(JSONObject json) {
            this.json = json;
        }

        public boolean isShowLoading() {
            return json.optBoolean("showLoading");
        }
    }
}
