/*
 * Abstract EventTracker that routes each lifecycle step of a TrackingEvent to the shared event
 * TrackManager held by SdkCore. onPrepare notices the event id, sendEvent tracks the event, and
 * onFinish refreshes identity fields before updating the stored event. Every step is skipped when
 * the event is null or SdkCore returns no manager.
 */
package app.tracking;

import com.reyun.solar.engine.utils.TrackerUtils;

import app.util.SdkLogger;
import report.TrackManager;

public abstract class ReportingTracker extends EventTracker {
    @Override
    public void onPrepare(TrackingEvent trackEvent) {
        // getEventTracker returns null while event reporting is disabled by settings, so all three
        // steps quietly do nothing in that state.
        TrackManager me = SdkCore.getInstance().getEventTracker();
        if (null != trackEvent && null != me) {
            me.noticeEvent(trackEvent.getEventId());
        }

    }

    @Override
    public void sendEvent(TrackingEvent trackEvent) {
        TrackManager me = SdkCore.getInstance().getEventTracker();
        if (null != trackEvent && null != me) {
            me.trackEvent(trackEvent);
        }

    }

    @Override
    public void onFinish(TrackingEvent trackEvent) {
        // Any exception from the identity refresh or the update is logged here, so onFinish never
        // throws to its caller.
        try {
            if (null != trackEvent) {
                TrackerUtils.updateIdentityFields(trackEvent);
                TrackManager me = SdkCore.getInstance().getEventTracker();
                if (me != null) {
                    me.updateEvent(trackEvent);
                }
            }
        } catch (Exception e) {
            SdkLogger.errorWithThrowable("SolarEngineTracker", "updateEvent error", e);
        }

    }
}
