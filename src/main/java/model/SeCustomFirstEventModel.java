/*
 * Custom event for the first-event path: the caller's event name and check id go to
 * BaseFirstEventModel, and two separate JSON objects, custom properties and properties, are kept
 * as final fields without being merged or checked.
 */
package model;

import org.json.JSONObject;

/**
 * A custom event tracked at most once per check id.
 */
public class SeCustomFirstEventModel extends BaseFirstEventModel {
    public final JSONObject customProperties;
    public final JSONObject properties;

    public SeCustomFirstEventModel(String eventName, String checkId, JSONObject customProperties, JSONObject properties) {
        super(eventName, checkId);
        this.customProperties = customProperties;
        this.properties = properties;
    }

    public JSONObject getCustomProperties() {
        return customProperties;
    }

    public JSONObject getProperties() {
        return properties;
    }
}
