/*
 * Three final fields set by the constructor. customProperties holds the host's values and
 * properties holds the preset ones, so the two can be read apart.
 */
package model;

import org.json.JSONObject;

/**
 * A custom event: its name, the host's custom properties and preset properties.
 */
public class CustomEventModel {
    public final String eventName;
    public final JSONObject customProperties;
    /**
     * Neither object is copied; the getters return the same instances passed in.
     */
    public final JSONObject properties;

    public CustomEventModel(String eventName, JSONObject customProperties, JSONObject properties) {
        this.eventName = eventName;
        this.customProperties = customProperties;
        this.properties = properties;
    }

    public String getEventName() {
        return eventName;
    }

    public JSONObject getCustomProperties() {
        return customProperties;
    }

    public JSONObject getProperties() {
        return properties;
    }
}
