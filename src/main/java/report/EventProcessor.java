/*
 * Stores each tracked event in the database when it is storable and always passes it on to the
 * ReportManager. Updates go only to the ReportManager, and ignored events are dropped.
 */
package report;

import com.reyun.solar.engine.report.SolarEngineEventTable;

import app.util.SdkLogger;

import app.tracking.SdkCore;
import app.tracking.TrackingEvent;

public class EventProcessor implements EventSink {

    public final DatabaseManager databaseManager;
    public final ReportManager eventStore;

    public EventProcessor(final DatabaseManager databaseManager, final ReportManager eventStore) {
        this.databaseManager = databaseManager;
        this.eventStore = eventStore;
    }

    @Override
    public void track(final TrackingEvent trackingEvent) {
        try {
            // The record starts with a report count of 0 and the current process name. noticeEvent
            // runs for unstored events too, but is skipped if the insert throws.
            final SolarEngineEventTable solarEngineEventTable = new SolarEngineEventTable(trackingEvent, SdkCore.getInstance().getProcessName(), 0);
            if (trackingEvent.isStorable()) {
                databaseManager.insertEvent(solarEngineEventTable);
            }
            this.eventStore.noticeEvent(trackingEvent);
        } catch (Exception e) {
            SdkLogger.errorWithThrowable("EventProcessor", "trackEvent error", e);
        }
    }

    @Override
    public void update(TrackingEvent trackingEvent) {
        this.eventStore.onEventUpdated(trackingEvent);
    }

    @Override
    public void onIgnored(TrackingEvent trackingEvent) {
    }
}
