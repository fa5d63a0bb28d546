/*
 * Holds one login event: how the user logged in, its status and the host's custom properties. All
 * are final and set by the constructor.
 */
package model;

import org.json.JSONObject;

public class LoginEventModel {
    public final String loginType;
    /**
     * A free-form string; no set of allowed values is enforced here.
     */
    public final String status;
    public final JSONObject customProperties;

    public LoginEventModel(String loginType, String status, JSONObject customProperties) {
        this.loginType = loginType;
        this.status = status;
        this.customProperties = customProperties;
    }

    public JSONObject getCustomProperties() {
        return customProperties;
    }

    public String getLoginType() {
        return loginType;
    }

    public String getStatus() {
        return status;
    }
}
