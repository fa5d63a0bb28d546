/*
 * Sends each non-null event to the tracker the event names, but only when event reporting is
 * enabled. Otherwise it logs an error and drops the event.
 */
package app.tracking;

import app.util.SdkLogger;

public class TrackManager {
    public TrackManager() {
    }

    public void dispatchEvent(TrackingEvent event) {
        if (event != null) {
            if (!SdkCore.getInstance().isReportEventEnabled()) {
                SdkLogger.error("TrackManager", "Event tracking is disabled");
            } else {
                EventTracker tracker = event.getTracker();
                // The event picks its own tracker, and track runs that tracker's trackEvent and
                // then its sendEvent.
                tracker.track(event);
            }
        }
    }

    public void trackEvent(TrackingEvent event) {
        this.dispatchEvent(event);
    }
}
