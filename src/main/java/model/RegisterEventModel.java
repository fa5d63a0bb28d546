/*
 * Holds a registration event's type, status and custom properties as final fields set by the
 * constructor and returned unchanged by the getters; nothing is checked, so any of them may be
 * null.
 */
package model;

import org.json.JSONObject;

public class RegisterEventModel {
    public final String regType;
    public final String status;
    public final JSONObject customProperties;

    public RegisterEventModel(String regType, String status, JSONObject customProperties) {
        this.regType = regType;
        this.status = status;
        this.customProperties = customProperties;
    }

    public JSONObject getCustomProperties() {
        return customProperties;
    }

    public String getRegType() {
        return regType;
    }

    public String getStatus() {
        return status;
    }
}
