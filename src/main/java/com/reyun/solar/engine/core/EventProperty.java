/*
 * Pairs a fixed name with a JSON property set that can be swapped whole; setProperties turns null
 * into an empty object, so readers never get null.
 */
package com.reyun.solar.engine.core;

import org.json.JSONObject;

/**
 * A named set of event properties.
 */
public class EventProperty {
    public final String name;
    public volatile JSONObject properties = new JSONObject();

    public EventProperty(String name) {
        this.name = name;
    }

    /**
     * Never null.
     */
    public JSONObject getProperties() {
        return properties;
    }

    public void setProperties(JSONObject properties) {
        this.properties = properties == null ? new JSONObject() : properties;
    }
}
