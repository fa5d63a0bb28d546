/*
 * Callbacks raised as events move through reporting; ReportManager calls onBatchReady before
 * sending and onReportResult with status 0 or 1.
 */
package report;

import app.tracking.TrackingEvent;

import java.util.List;

public interface ReportListener {

    void onEventReady(TrackingEvent event);

    void onEventAdded(TrackingEvent event);

    void onBatchReady(List<TrackingEvent> events);

    void onReportResult(List<TrackingEvent> events,int status,String message);

    void onReportError(int code, String className, String methodName, String message,
            Exception exception);
}
