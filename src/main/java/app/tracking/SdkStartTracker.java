/*
 * Tracker for SDK start events: it marks an event ready when its dependencies are met, otherwise
 * asks them to load and finishes the event from their callback. Finishing hands the event to the
 * core event manager for an update. The wrapped tracker is used only to report its type.
 */
package app.tracking;

import report.TrackManager;

import app.util.SdkLogger;

public class SdkStartTracker extends EventTracker {

    public final EventTracker delegate;

    public SdkStartTracker(EventTracker delegate) {
        this.delegate = delegate;
    }

    @Override
    public TrackingEvent trackEvent(TrackingEvent event) {
        if (event == null) {
            return null;
        }
        SdkLogger.debug("SolarEngineEventTrackerForSDKStart", " trackEvent: " +
                " name = " + event.getEventType().getEventName() +
                " status = " + event.getStatus() +
                " isReady = " + event.isReady() +
                " dependency = " + (event.getDependency() == null ? "null" : event.getDependency().toJson()));

        DependencyProxy dependency = event.getDependency();
        // No dependency counts as ready; when not ready, the callback calls onFinish on this
        // tracker once every dependency is ready.
        boolean isReady = dependency == null || dependency.isAllReady();
        event.setReady(isReady);
        if (!isReady) {
            dependency.requestDependencies(event, new SolarEngineTracker.EventCompleteCallback(this, event));
        }
        return event;
    }

    @Override
    public void onFinish(TrackingEvent event) {
        // When the core has no event manager yet, the update is skipped.
        TrackManager eventManager = SdkCore.getInstance().getEventTracker();
        if (eventManager == null) {
            return;
        }
        eventManager.updateEvent(event);
    }

    @Override
    public void sendEvent(TrackingEvent event) {
        // Events that are not ready are not forwarded here; they reach onFinish through the
        // dependency callback instead.
        if (event == null) return;
        if (!event.isReady()) return;
        onFinish(event);
    }


    @Override
    public int getType() {
        return delegate == null ? -1 : delegate.getType();
    }

    @Override
    public void onPrepare(TrackingEvent event) {
    }
}
