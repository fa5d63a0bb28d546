package report;

import android.content.Context;

import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import app.tracking.TrackingEvent;

/**
 * The parts of one tracker (event or log): its table, report manager, event sink and executor.
 * Not model.SeViewScreenModel.
 */
public class SeViewScreenModel {
    public final String name;
    public final TrackManager trackManager;
    public final TaskExecutor executor = new TaskExecutor();
    public final Dispatcher dispatcher = new Dispatcher();
    public final Timer timer = new Timer();
    public Context context;
    public DatabaseHelper databaseHelper;
    public DatabaseManager databaseManager;
    public ReportManager reportManager;
    public EventSink eventSink;
    public ReportListener listener;

    public SeViewScreenModel(String name, TrackManager trackManager) {
        this.name = name;
        this.trackManager = trackManager;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Builds the table, the report manager and the event sink, and starts the report manager.
     */
    public void setConfig(TrackConfig config) {
        listener = config.listener != null ? config.listener : new NoOpListener();
        databaseHelper = new DatabaseHelper(context, name);
        databaseManager = new DatabaseManager(databaseHelper, name, listener);
        reportManager = new ReportManager(new ReportConfig(config, databaseManager, executor, listener));
        eventSink = new GuardedListener(new EventProcessor(databaseManager, reportManager));
        reportManager.start();
    }

    /**
     * Stops what setConfig started: the report timers, the executors (tasks already queued still
     * run, for up to 5 s) and then the database, and forgets the tracker, so the next getInstance
     * of its name builds a new one.
     */
    public void release() {
        TrackManager.instances.remove(name, trackManager);
        reportManager.handler.getLooper().quitSafely();
        for (ThreadPoolExecutor pool : new ThreadPoolExecutor[]{executor.trackExecutor, executor.eventExecutor}) {
            if (pool != null) {
                pool.shutdown();
                try {
                    pool.awaitTermination(5, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }
        databaseHelper.close();
    }

    public TaskExecutor getExecutor() {
        return executor;
    }

    public DatabaseManager getDatabaseManager() {
        return databaseManager;
    }

    public EventSink getEventSink() {
        return eventSink;
    }

    public ReportListener getListener() {
        return listener;
    }

    public Dispatcher getDispatcher() {
        return dispatcher;
    }

    public Timer getTimer() {
        return timer;
    }

    public final class Dispatcher {
        public void notice(String eventId) {
            reportManager.noticeEventId(eventId);
        }

        /**
         * Flushes: the event when it can go, else the table.
         */
        public void start(TrackingEvent event) {
            reportManager.flushReport(event);
        }
    }

    public final class Timer {
        public void pause() {
            reportManager.enterBackground();
        }

        public void resume() {
            reportManager.resumeFromBackground();
        }
    }

    /**
     * The listener of a tracker that was given none (the log tracker).
     */
    public static class NoOpListener implements ReportListener {
        @Override
        public void onEventReady(TrackingEvent event) {
        }

        @Override
        public void onEventAdded(TrackingEvent event) {
        }

        @Override
        public void onBatchReady(List<TrackingEvent> events) {
        }

        @Override
        public void onReportResult(List<TrackingEvent> events, int status, String message) {
        }

        @Override
        public void onReportError(int code, String className, String methodName, String message, Exception exception) {
        }
    }
}
