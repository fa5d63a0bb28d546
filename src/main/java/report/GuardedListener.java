package report;

import app.tracking.TrackingEvent;

/**
 * Forwards each callback to delegate, and every call is a silent no-op while delegate is null.
 */
public class GuardedListener implements EventSink {

    public final EventProcessor delegate;

    public GuardedListener(EventProcessor delegate) {
        this.delegate = delegate;
    }

    @Override
    public void track(TrackingEvent trackingEvent) {
        if (EventParser.isNull(delegate)) return;
        delegate.track(trackingEvent);
    }

    @Override
    public void update(TrackingEvent trackingEvent) {
        if (EventParser.isNull(delegate)) return;
        delegate.update(trackingEvent);
    }

    @Override
    public void onIgnored(TrackingEvent trackingEvent) {
        if (EventParser.isNull(delegate)) return;
        delegate.onIgnored(trackingEvent);
    }
}
