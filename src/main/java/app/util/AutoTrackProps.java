package app.util;

import com.reyun.solar.engine.tracker.EventType;
import com.reyun.solar.engine.utils.TrackerUtils;

import org.json.JSONObject;

import app.tracking.SdkCore;
import app.tracking.TrackingEvent;

public abstract class AutoTrackProps {
    /**
     * The preset properties every event carries: the identity fields and the device facts, as
     * TrackerUtils fills them.
     */
    public static JSONObject getProperties() {
        TrackingEvent event = new TrackingEvent(EventType.TRACK_EVENT_TYPE_CUSTOM_EVENT, null);
        TrackerUtils.updateIdentityFields(event);
        JSONObject properties = event.getProperties();
        TrackerUtils.putDeviceFacts(SdkCore.getInstance().getAppContext(), properties, event.getPropertiesLock());
        return properties;
    }
}
