/*
 * Maps each built-in tracked event kind to the name sent on the wire, and maps names back, falling
 * back to the custom-event kind.
 */
package com.reyun.solar.engine.tracker;

/**
 * Kinds of tracked events, each with its wire name.
 */
public enum EventType {
    TRACK_EVENT_TYPE_SDK_RECORD("_sdkRecord"),
    TRACK_EVENT_TYPE_USER_SET("_userSet"),
    TRACK_EVENT_TYPE_APPLICATION_INSTALL("_appInstall"),
    /**
     * The quit event is sent as "_appEnd", not as a name built from the constant.
     */
    TRACK_EVENT_TYPE_APPLICATION_QUIT("_appEnd"),
    TRACK_EVENT_TYPE_APPLICATION_START("_appStart"),
    TRACK_EVENT_TYPE_CUSTOM_EVENT("_customEvent"),
    TRACK_EVENT_TYPE_APPLICATION_LOGIN("_appLogin"),
    TRACK_EVENT_TYPE_APPLICATION_REGISTER("_appRegister"),
    TRACK_EVENT_TYPE_APP_RE_ENGAGEMENT("_appReEngagement"),
    TRACK_EVENT_TYPE_ABTESTING_SHUNT("_abTestingShunt"),
    TRACK_EVENT_TYPE_APPLICATION_IMPRESSION("_appImpression"),
    TRACK_EVENT_TYPE_AD_CLICK("_adClick"),
    TRACK_EVENT_TYPE_APPLICATION_CLICK("_appClick"),
    TRACK_EVENT_TYPE_APPLICATION_APP_VIEW_SCREEN("_appViewScreen"),
    TRACK_EVENT_TYPE_APP_CRASH("_appCrash"),
    TRACK_EVENT_TYPE_APPLICATION_ORDER("_appOrder"),
    TRACK_EVENT_TYPE_APPLICATION_PURCHASE("_appPurchase"),
    TRACK_EVENT_TYPE_APP_ATTR("_appAttr"),
    TRACK_EVENT_TYPE_DELETE("_userDelete"),
    TRACK_EVENT_TYPE_TIMER_EVENT("_timerEvent");

    public final String eventName;

    EventType(String eventName) {
        this.eventName = eventName;
    }

    public String getEventName() {
        return eventName;
    }

    /**
     * The type with this wire name; any other name is a custom event's.
     */
    public static EventType getEventType(String eventName) {
        // Linear scan in declaration order with case-sensitive equals. "_appStart" gives
        // TRACK_EVENT_TYPE_APPLICATION_START, while "_AppStart", "level_up" or null match nothing
        // and give TRACK_EVENT_TYPE_CUSTOM_EVENT. A host name equal to a built-in wire name is
        // therefore taken as that built-in kind.
        for (EventType type : values()) {
            if (type.eventName.equals(eventName)) {
                return type;
            }
        }
        return TRACK_EVENT_TYPE_CUSTOM_EVENT;
    }
}
