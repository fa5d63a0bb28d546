package com.reyun.solar.engine.tracker;

import org.json.JSONObject;

/**
 * An event the host tracks by name, with its property sets and an optional duration.
 */
public class TrackEvent {
    public final EventType eventType;
    public final String eventName;
    public final JSONObject accountProperties;
    public final JSONObject visitorProperties;
    public final JSONObject customProperties;
    public volatile long duration;

    public TrackEvent(EventType eventType, String eventName, JSONObject accountProperties,
                      JSONObject visitorProperties, JSONObject customProperties) {
        this.eventType = eventType;
        this.eventName = eventName;
        this.accountProperties = accountProperties;
        this.visitorProperties = visitorProperties;
        this.customProperties = customProperties;
    }

    public JSONObject a() {
        return customProperties;
    }

    public String b() {
        return eventName;
    }

    public long c() {
        return duration;
    }

    public JSONObject d() {
        return accountProperties;
    }

    public JSONObject e() {
        return visitorProperties;
    }

    public EventType f() {
        return eventType;
    }

    public void g(long duration) {
        this.duration = duration;
    }
}
