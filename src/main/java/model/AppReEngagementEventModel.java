/*
 * A plain holder whose public fields are assigned after construction and start null. Only
 * customProperties has a getter.
 */
package model;

import org.json.JSONObject;

/**
 * A re-engagement through a deep link.
 */
public class AppReEngagementEventModel {
    public String sedpLink;
    public String turlId;
    public String seFrom;
    public String deeplinkUrl;
    public JSONObject customProperties;

    public JSONObject getCustomProperties() {
        return customProperties;
    }
}
