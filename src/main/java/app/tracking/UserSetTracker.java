/*
 * Tracker of type 3 for user property updates. It marks the event ready, fills user data, sets
 * "_type" and records the event name as "_userset_type". Sending comes from ReportingTracker.
 */
package app.tracking;

import com.reyun.solar.engine.utils.TrackerUtils;

import app.util.SdkLogger;

public class UserSetTracker extends ReportingTracker {
    @Override
    public int getType() {
        return 3;
    }

    @Override
    public TrackingEvent trackEvent(TrackingEvent event) {
        if (event == null) {
            return null;
        }
        // Readiness is set before filling, so an event whose fill throws is still returned, and
        // returned ready.
        event.setReady(true);
        try {
            TrackerUtils.fillUserSetData(SdkCore.getInstance().getAppContext(), event);
            // userset的type显示为userset
            event.updateProperty("_type", "userset");
            event.updateProperty("_userset_type", event.getEventName());
        } catch (Exception e) {
            SdkLogger.errorWithThrowable("SolarEngineTracker", "trackEvent error", e);
        }
        return event;
    }

}
