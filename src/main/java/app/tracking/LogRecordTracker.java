/*
 * Tracker of type 2 for log records. trackEvent fills common event data and copies the event name
 * into "_event_name", or returns null when log recording is disabled. sendEvent passes non-null
 * events to SdkCore's log tracker.
 */
package app.tracking;

import com.reyun.solar.engine.utils.TrackerUtils;

import app.util.SdkLogger;
import report.TrackManager;

public class LogRecordTracker extends EventTracker {
    @Override
    public int getType() {
        return 2;
    }

    @Override
    public void onPrepare(TrackingEvent event) {
    }

    @Override
    public void sendEvent(TrackingEvent event) {
        TrackManager logTracker;
        if (event != null && (logTracker = SdkCore.getInstance().getLogTracker()) != null) {
            logTracker.trackEvent(event);
        }

    }

    @Override
    public TrackingEvent trackEvent(TrackingEvent event) {
        if (!SdkCore.getInstance().isLogRecordEnabled()) {
            SdkLogger.debug("SolarEngineTracker", "Log report is disabled");
            // A null return makes sendEvent skip the send.
            return null;
        } else {
            try {
                TrackerUtils.fillEventData(SdkCore.getInstance().getAppContext(), event);
                event.updateProperty("_event_name", event.getEventName());
            } catch (Exception e) {
                // The error is logged and the event is still returned, so it is sent even if
                // filling stopped partway.
                SdkLogger.errorWithThrowable("SolarEngineTracker", "trackEvent error", e);
            }

            return event;
        }
    }

    @Override
    public void onFinish(TrackingEvent event) {
    }
}
