/*
 * Receives events that are tracked, updated or ignored, one callback each.
 */
package report;

import app.tracking.TrackingEvent;

public interface EventSink {
    void track(final TrackingEvent trackingEvent);

    void update(final TrackingEvent trackingEvent);

    void onIgnored(final TrackingEvent event);
}
