/*
 * Holds the table, executor and listener the caller passes in, next to values read from the
 * TrackConfig. The size, timeout, report data builder and request sender getters read the
 * TrackConfig on every call, so changes to it show through. The retry limit is copied once, at
 * construction, into a RetryConfig.
 */
package report;

import app.network.RequestSender;

/**
 * What a ReportManager works with, taken from its tracker's TrackConfig.
 */
public class ReportConfig {
    public final TrackConfig trackConfig;
    public final DatabaseManager eventTable;
    public final TaskExecutor taskScheduler;
    public final ReportListener reportListener;
    public final RetryConfig retryConfig;

    public ReportConfig(TrackConfig trackConfig, DatabaseManager eventTable, TaskExecutor taskScheduler, ReportListener reportListener) {
        this.trackConfig = trackConfig;
        this.eventTable = eventTable;
        this.taskScheduler = taskScheduler;
        this.reportListener = reportListener;
        // The limit is copied here, so a later change to trackConfig.maxRetryCount is not seen
        // through getRetryConfig. A null trackConfig throws NullPointerException at this line.
        this.retryConfig = new RetryConfig(trackConfig.maxRetryCount);
    }

    public DatabaseManager getEventTable() {
        return eventTable;
    }

    public int getMaxEventSize() {
        // Read on each call from trackConfig.maxCount, not cached.
        return trackConfig.maxCount;
    }

    public int getTimeoutMs() {
        return trackConfig.timeoutMillis;
    }

    public RetryConfig getRetryConfig() {
        return retryConfig;
    }

    public TaskExecutor getTaskScheduler() {
        return taskScheduler;
    }

    public ReportListener getReportListener() {
        return reportListener;
    }

    public ReportDataBuilder getReportDataBuilder() {
        return trackConfig.reporter;
    }

    public RequestSender getRequestQueue() {
        return trackConfig.requestSender;
    }

    public static class RetryConfig {
        public final int maxRetryCount;

        public RetryConfig(int maxRetryCount) {
            this.maxRetryCount = maxRetryCount;
        }
    }
}
