/*
 * Base for event trackers. track sends whatever trackEvent returns, including null, and getType
 * identifies the tracker kind.
 */
package app.tracking;

public abstract class EventTracker {
    public abstract int getType();

    public abstract TrackingEvent trackEvent(TrackingEvent event);

    public abstract void onPrepare(TrackingEvent event);

    public abstract void sendEvent(TrackingEvent event);

    public abstract void onFinish(TrackingEvent event);

    public void track(TrackingEvent event) {
        sendEvent(trackEvent(event));
    }
}
