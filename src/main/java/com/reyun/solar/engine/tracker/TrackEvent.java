/*
 * Bundles a tracked event's kind, name and three property objects, all fixed at construction, with
 * a duration that can be set later from any thread.
 */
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
    /**
     * Stays 0 until setDuration is called; volatile, so a value set on one thread is read on
     * another.
     */
    public volatile long duration;

    /**
     * Stores the given references as they are, with no null check, so getters may return null and
     * later changes to a passed JSONObject show through this event.
     */
    public TrackEvent(EventType eventType, String eventName, JSONObject accountProperties,
                      JSONObject visitorProperties, JSONObject customProperties) {
        this.eventType = eventType;
        this.eventName = eventName;
        this.accountProperties = accountProperties;
        this.visitorProperties = visitorProperties;
        this.customProperties = customProperties;
    }

    public JSONObject getCustomProperties() {
        return customProperties;
    }

    public String getEventName() {
        return eventName;
    }

    public long getDuration() {
        return duration;
    }

    public JSONObject getAccountProperties() {
        return accountProperties;
    }

    public JSONObject getVisitorProperties() {
        return visitorProperties;
    }

    public EventType getEventType() {
        return eventType;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }
}
