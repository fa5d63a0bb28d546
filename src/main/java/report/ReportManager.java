/*
 * Queues tracked events for upload and decides when to send them. Events enter through noticeEvent
 * and noticeEventId and change through onEventUpdated; checkAndReport calls reportEvent when a
 * trigger holds and the event is waiting, ready and not yet reported. reportEvent takes rows,
 * marks them in flight and posts the send to the network executor; ReportCallbackImpl then clears
 * the in-flight ids and updates the rows. pendingCount and both id lists are shared between
 * callers, the handler thread and the scheduler, and start must run to arm the periodic report
 * (1001), cleanup (1002) and restore (1003) messages.
 */
package report;

import android.os.HandlerThread;
import android.text.TextUtils;

import app.tracking.Dependency;
import app.tracking.DependencyProxy;
import app.tracking.SdkCore;
import app.tracking.SdkStartTracker;
import app.tracking.TrackingEvent;
import app.util.NetworkUtils;
import app.util.SdkLogger;

import com.reyun.solar.engine.report.SolarEngineEventTable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;

public class ReportManager {
    /**
     * Two minutes between cleanup passes driven by message 1002.
     */
    public final int retryIntervalMs = 120000;
    /**
     * Pending-count threshold for a full batch, checked by isOverLimit.
     */
    public final int maxEventSize;
    /**
     * A failed row whose reportCount exceeds this is given up: with a limit of 3, the fourth
     * failed send marks it -1.
     */
    public final int maxRetryCount;
    /**
     * Ids of events noticed in status 0. Storable ones are counted into pendingCount once
     * onEventUpdated sees them in status 1.
     */
    public final CopyOnWriteArrayList<String> pendingEventIds = new CopyOnWriteArrayList<>();
    /**
     * Ids handed to the network and not yet answered; isAlreadyReporting treats them as in flight
     * until a callback removes them.
     */
    public final CopyOnWriteArrayList<String> reportedEventIds = new CopyOnWriteArrayList<>();
    /**
     * Bound to the thread started in the constructor, so the timed messages run off the caller's
     * thread.
     */
    public final ReportHandler handler;
    /**
     * Delay of the periodic report timer, message 1001.
     */
    public final int timeoutMs;
    public final DatabaseManager eventTable;
    /**
     * Estimated storable rows waiting to send: raised by initCount, noticeEvent, onEventUpdated
     * and requeued failures, lowered by each table batch in reportEvent.
     */
    public final AtomicInteger pendingCount = new AtomicInteger(0);
    public final ReportConfig config;
    /**
     * Volatile because enterBackground and resumeFromBackground write it while reportEvent and
     * retryReport read it on other threads.
     */
    public volatile boolean inBackground = false;


    public ReportManager(ReportConfig config) {
        this.eventTable = config.getEventTable();
        this.maxEventSize = config.getMaxEventSize();
        this.timeoutMs = config.getTimeoutMs();
        this.maxRetryCount = config.getRetryConfig().maxRetryCount;
        this.config = config;

        // Each manager starts its own thread; the handler must exist before start sends the first
        // messages.
        HandlerThread thread = new HandlerThread("ReportManager");
        thread.start();
        this.handler = new ReportHandler(thread.getLooper(), this);
    }


    public void reportAll() {
        // A null event means no single event drives the batch, so rows come from the table and
        // pendingCount is lowered.
        reportEvent(null);
    }

    /**
     * Synchronized so choosing rows, marking them in flight and lowering the count happen as one
     * step against concurrent notices and updates.
     */
    public final synchronized void reportEvent(TrackingEvent event) {
        if (event != null) {
            SdkLogger.debug("ReportManager", "start report by event name = " + event.getEventName()
                + " id = " + event.getEventId()
                + " limit = 100"
            );
        }
        // An event counts as reported once it is in flight or taken into this batch; one whose row
        // is not ready yet stays open for the update that makes it ready.
        if (isAlreadyReporting(event)) {
            event.setReported(true);
        }
        // Every call restarts the periodic timer, so the next periodic report waits a full
        // timeoutMs; in the background the timer stays off until resumeFromBackground.
        this.handler.removeMessages(1001);
        if (this.inBackground) {
            SdkLogger.debug("ReportManager", "is App In Background , report task !");
        } else {
            this.handler.sendEmptyMessageDelayed(1001, this.timeoutMs);
        }
        if (isAlreadyReporting(event)) {
            SdkLogger.debug("ReportManager",
                    "report event break by already reporting,"
                        + " eventID = " + event.getEventId() + " eventName = " + event.getEventName());
            return;
        }
       // Checked after the timer is re-armed, so a blocked network still gets another periodic
       // attempt later.
       if (!NetworkUtils.isNetworkAllowed(SdkCore.getInstance().getAppContext())) {
            SdkLogger.debug("ReportManager",
                    "report event is not allowed by 2G network or no connectivity network");
            return;
       }
        List<SolarEngineEventTable> table;
        // A non-storable event skips the table and is sent alone.
        if (event != null && !event.isStorable()) {
            table = new ArrayList<>();
            if (!isAlreadyReporting(event)) {
                table.add(new SolarEngineEventTable(
                        event,
                        SdkCore.getInstance().getProcessName(),
                        0));
            }
        } else {
            // Asks the table for at most 100 rows, passing the triggering event unless it is
            // already in flight.
            table = eventTable.getAvailableEvents(
                    isAlreadyReporting(event) ? null : event,
                    100);
        }
        // With nothing to send, counts and lists stay unchanged and only the re-armed timer
        // remains.
        if (table == null || table.isEmpty()) {
            return;
        }
        for (SolarEngineEventTable entry : table) {
            SdkLogger.debug("ReportManager",
                    "report event name = " + entry.getEvent().getEventName()
                            + " id = " + entry.getEvent().getEventId()
                            + " report count = " + (entry.getReportCount()));
            // The count rises before the send, so a row read with count 0 goes out with 1;
            // handleFailure compares this value against maxRetryCount.
            entry.setReportCount(entry.getReportCount() + 1);
            // 2: reporting
            entry.getEvent().setStatus(2);
            // Recording the id lets concurrent isAlreadyReporting calls see the row as in flight
            // until a callback removes it.
            reportedEventIds.add(entry.getEvent().getEventId());
            // If the triggering event was picked into this batch, it is marked reported so later
            // updates leave its row alone.
            if (event != null && TextUtils.equals(event.getEventId(), entry.getEvent().getEventId())) {
                event.setReported(true);
            }

        }
        // Rows are stored as reporting before the send is posted, so the table does not hand them
        // out again.
        this.eventTable.updateReportStateReporting(table);
        // Only table batches lower the count: 30 rows drop pendingCount by 30, while a lone
        // non-storable event was never counted.
        if (event == null || event.isStorable()) {
            pendingCount.addAndGet(-table.size());
        }
        // The same list goes into the EventBatch that the callbacks receive.
        this.config.getTaskScheduler()
                .postNetwork(() -> this.sendReport(table));
    }

    public void scheduleRestore() {
        // Restoring reads the table, so it moves off the handler thread onto the scheduler.
        this.config.getTaskScheduler().post(this::restoreEvents);
    }

    public void resumeFromBackground() {
        // Both timers restart from now; old copies are removed first so each message is pending
        // only once.
        this.inBackground = false;
        this.handler.removeMessages(1001);
        this.handler.sendEmptyMessageDelayed(1001, this.timeoutMs);
        this.handler.removeMessages(1002);
        this.handler.sendEmptyMessageDelayed(1002, this.retryIntervalMs);
    }

    public void start() {
        SdkLogger.debug("ReportManager", "start with timeout = " + this.timeoutMs + " ms, "
                + "maxReportEventSize = " + this.maxEventSize
                + ", maxRetryCount = " + this.maxRetryCount);
        // The stored count is loaded at once, before this run tracks and counts any event that the
        // count would then hold twice; then restore unfinished events and start both timers.
        initCount();
        this.handler.sendEmptyMessage(1003);
        this.handler.sendEmptyMessageDelayed(1001, this.timeoutMs);
        this.handler.sendEmptyMessageDelayed(1002, this.retryIntervalMs);
    }

    public synchronized void onEventUpdated(TrackingEvent event) {
        // An event in flight keeps its row as the batch left it (status 2), or it would be sent twice.
        if (event != null && !event.isReported() && !isAlreadyReporting(event)) {
            // The row is written before the check below, so a report started from here reads the
            // updated state.
            this.eventTable.updateEvent(event);
            String eventId = event.getEventId();
            // 1: waiting
            if (event.getStatus() == 1) {
               int count = pendingCount.get();
               // An id found here was noticed in status 0 and never counted, so a storable one is
               // counted once now; reportEvent never subtracts a non-storable one.
               if (this.pendingEventIds.remove(eventId) && event.isStorable()) {
                   SdkLogger.debug("ReportManager", "update event " + event.getEventName()
                           + " remove eventID = " + eventId);
                   count = pendingCount.incrementAndGet();
               }
                SdkLogger.debug("ReportManager", "update event start check report");
               // Passes the count after any increment; with force false, only a full count, high
               // priority or a non-storable event can send.
               checkAndReport(event, count, false);
            }
        }
    }

    public final void initCount() {
        // Adds rather than sets, so each call, including the one from message 1000, adds the
        // table's figure again to what is already counted.
        int count = this.eventTable.initReportManager();
        pendingCount.addAndGet(count);
        SdkLogger.debug("ReportManager", "init report manager and current count is "
                + pendingCount.get());
    }

    /**
     * In flight means status 2 or an id in reportedEventIds; a null event or one with an empty id
     * never is, which lets reportAll go ahead.
     */
    public final synchronized boolean isAlreadyReporting(TrackingEvent event) {
        if (event == null) {
            return false;
        }
        String eventId = event.getEventId();
        if (TextUtils.isEmpty(eventId)) {
            return false;
        }
        return event.getStatus() == 2
                || this.reportedEventIds.contains(eventId);
    }

    /**
     * Runs on the network executor: notifies the listener, builds the body, then sends it with
     * headers and params built from the same rows; an empty or null body ends without a request.
     */
    public final void sendReport(List<SolarEngineEventTable> events) {
        config.getReportListener().onBatchReady(EventParser.extractEvents(events));
        ReportSender request = new ReportSender();
        // The callback holds this manager so it can update its id list, count and table.
        request.setListener(new ReportCallbackImpl(this));

        ReportDataBuilder builder = config.getReportDataBuilder();
        JSONArray eventArray = builder.buildBody(events);
        if (eventArray == null || eventArray.length() == 0) {
            SdkLogger.debug("ReportManager", "report event body is empty");
            return;
        }

        request.send(
                this.config.getRequestQueue(),
                new EventBatch(events),
                builder.buildHeaders(events),
                builder.buildParams(events),
                eventArray);
    }

    /**
     * Empty ids are ignored and duplicates are stored once, so the later status-1 update counts
     * the id once.
     */
    public synchronized void noticeEventId(String eventId) {
        if (TextUtils.isEmpty(eventId)) {
            return;
        }
        SdkLogger.debug("ReportManager", "notice eventID = " + eventId);
        if (this.pendingEventIds.contains(eventId)) {
            SdkLogger.debug("ReportManager", "notice eventID = " + eventId + " and eventID is in list");
            return;
        }
        this.pendingEventIds.add(eventId);
    }

    /**
     * A status-0 event is only remembered by id and counted later in onEventUpdated; any other
     * status counts a storable event at once, and the check then runs with that count.
     */
    public synchronized void noticeEvent(TrackingEvent trackingEvent) {
        if (trackingEvent == null) {
            return;
        }
        int count = pendingCount.get();
        if (trackingEvent.getStatus() == 0) {
            this.pendingEventIds.add(trackingEvent.getEventId());
        } else {
            if (trackingEvent.isStorable()) {
                count = pendingCount.incrementAndGet();
            }
        }
        SdkLogger.debug("ReportManager", "notice event start check report");
        checkAndReport(trackingEvent, count, false);
    }

    /**
     * A send needs one trigger (force, non-storable, full count or priority 3) plus waiting, ready
     * and not reported; a null event passes waiting, ready and non-storable. Example: a storable
     * priority-1 event in status 1 with count 50 of 50 calls reportEvent(null), while a priority-3
     * event at count 2 calls reportEvent(event).
     */
    public final synchronized void checkAndReport(TrackingEvent event, int currentCount,
                                             boolean force) {
        boolean isFull = isOverLimit();
        boolean isHighPriority = isHighPriority(event);
        boolean isReady = isReadyForReport(event);
        boolean isNotStorage = isNotStorable(event);
        boolean isTracked = isTracked(event);
        boolean isWaiting = isWaiting(event);
        String eventName = event == null ? "null" : event.getEventName();
        String status = event == null ? "null" : String.valueOf(event.getStatus());
        String eventID = event == null ? "null" : event.getEventId();
        StringBuilder isReadyMessage = describeDependencies(event);
        SdkLogger.debug("ReportManager", "checkAndReport event name = " + eventName
                + " current = " + currentCount
                + " checkCurrentSize = (" + currentCount + "/" + maxEventSize + ")"
                + " isHighPriority = " + isHighPriority
                + " isReady = " + isReady
                + " status = " + status
                + " eventID = " + eventID
                + " isTracked = " + isTracked
                + " isWaiting = " + isWaiting
                + " isNotStorage = " + isNotStorage
                + " isFlush = " + force
                + " isReadyMessage = \n" + isReadyMessage
        );
        if ((force || isNotStorage || isFull || isHighPriority) && isWaiting && isReady &&
                !isTracked) {
            // Event triggers send with the event; a count-only trigger sends a general batch and
            // lets the table pick the rows.
            if (force || isNotStorage || isHighPriority) {
                reportEvent(event);
            } else {
                reportEvent(null);
            }
        }
    }

    /**
     * Takes rows the table reports as not ready and tracks each event again, so its tracking
     * resumes after a restart.
     */
    public final void restoreEvents() {
        List<SolarEngineEventTable> events = this.eventTable.getNotReadyEvents();
        if (events == null || events.isEmpty()) {
            SdkLogger.debug("ReportManager", "restore event table is empty");
            return;
        }
        for (SolarEngineEventTable event : events) {
            SdkLogger.debug("ReportManager", "restore event name = " + event.getEvent().getEventName()
                    + " id = " + event.getEvent().getEventId()
                    + " status = " + event.getEvent().getStatus()
                    + " isReady = " + event.getEvent().isReady());
            TrackingEvent trackingEvent = event.getEvent();
            // The new tracker wraps the event's previous tracker instead of discarding it.
            trackingEvent.setTracker(new SdkStartTracker(trackingEvent.getTracker()));
            trackingEvent.getTracker().track(trackingEvent);
        }
    }

    /**
     * 49 of 50 is false and 50 of 50 is true.
     */
    public final boolean isOverLimit() {
        return this.pendingCount.get() >= this.maxEventSize;
    }

    public final boolean isHighPriority(TrackingEvent event) {
        // Only priority 3 counts as high; null never does.
        return event != null && event.getPriority() == 3;
    }

    public static boolean isReadyForReport(TrackingEvent event) {
        // A null event counts as ready, so a general check is never blocked here.
        return event == null || event.isReady();
    }

    public static boolean isNotStorable(TrackingEvent event) {
        return event == null || !event.isStorable();
    }

    public static boolean isTracked(TrackingEvent event) {
        // Uses the event's reported flag, set once reportEvent took it into a batch.
        return event != null && event.isReported();
    }

    public static boolean isWaiting(TrackingEvent event) {
        // Status 1 or a null event counts as waiting; status 0 and in-flight events do not.
        return event == null || event.getStatus() == 1;
    }

    /**
     * Builds a log text listing each dependency with its ready flag, one per line, or a short
     * reason when the event, its proxy or its map is missing.
     */
    public static StringBuilder describeDependencies(TrackingEvent event) {
        if (event == null) {
            return new StringBuilder("event is null");
        }
        DependencyProxy dependencyProxy = event.getDependency();
        if (dependencyProxy == null) {
            return new StringBuilder("dependencyProxy is null");
        }
        StringBuilder builder = new StringBuilder();
        Map<String, Dependency> dependencies = dependencyProxy.getDependencies();
        if (dependencies == null || dependencies.isEmpty()) {
            return builder.append("dependencies is null or empty");
        }
        for (Map.Entry<String, Dependency> entry : dependencies.entrySet()) {
            builder.append("\t").append("dependency name = ").append(entry.getKey())
                    .append(" isReady = ").append(entry.getValue().isReady())
                    .append("\n");
        }
        return builder;
    }

    /**
     * Receives the network result for a batch: both paths notify the listener on the calling
     * thread and post the table update to the scheduler.
     */
    public static class ReportCallbackImpl implements EventSender {
        public final ReportManager manager;
        public ReportCallbackImpl(ReportManager manager) {
            this.manager = manager;
        }
        @Override
        public void onSuccess(final EventBatch batch) {
            SdkLogger.debug("ReportManager", "report onSuccess, events size = "
                    + batch.getEvents().size());
            for (SolarEngineEventTable entry : batch.getEvents()) {
                if (entry != null && entry.getEvent() != null) {
                    SdkLogger.debug("ReportManager", "report successfully with eventName = "
                            + entry.getEvent().getEventName()
                            + " , eventId = " + entry.getEvent().getEventId()
                            + " report count = " + entry.getReportCount());
                }
            }
            // In-flight ids are cleared before the table update is posted, so these events are no
            // longer treated as reporting.
            for (SolarEngineEventTable event : batch.getEvents()) {
                if (event != null && event.getEvent() != null) {
                    manager.reportedEventIds.remove(event.getEvent().getEventId());
                    event.getEvent().setReportSuccess(true);
                }
            }
            // Status 0 marks success for the listener.
            manager.config.getReportListener().onReportResult(EventParser.extractEvents(batch.getEvents()),0,"success");
            manager.config.getTaskScheduler().post(() -> handleSuccess(batch));
        }


        @Override
        public void onFailure(final EventBatch batch, int errorCode, String errorMsg) {
            SdkLogger.debug("ReportManager", "report onFail size = " + batch.getEvents().size()
                    + " ,errorCode = " + errorCode
                    + " ,errorMsg = " + errorMsg);
            for (SolarEngineEventTable entry : batch.getEvents()) {
                SdkLogger.debug("ReportManager", "report Failed with eventName = "
                        + entry.getEvent().getEventName()
                        + " , eventId = " + entry.getEvent().getEventId()
                        + " report count = " + entry.getReportCount());
            }
            // Status 1 carries the error message to the listener.
            manager.config.getReportListener().onReportResult(EventParser.extractEvents(batch.getEvents()),1,errorMsg);
            manager.config.getTaskScheduler().post(() -> handleFailure(batch));
        }

        public final void handleSuccess(EventBatch batch){
            manager.eventTable.updateReportStateSuccess(batch.getEvents());
        }

        public final void handleFailure(EventBatch batch) {
            for (SolarEngineEventTable event : batch.getEvents()) {
                // Ids are cleared for every row, but non-storable rows keep their status and are
                // not counted again.
                manager.reportedEventIds.remove(event.getEvent().getEventId());
                if (!event.getEvent().isStorable()) {
                    continue;
                }
                // past the retry limit the event is given up, otherwise it is queued again
                if (event.getReportCount() > manager.maxRetryCount) {
                    // -1 marks a row given up after too many attempts.
                    event.setStatus(-1);
                } else {
                    // Status 4 requeues the row, and the count is raised again to match the
                    // subtraction made when it was sent.
                    event.setStatus(4);
                    manager.pendingCount.incrementAndGet();
                }
            }
            // All rows go to the table, including non-storable ones whose status was left
            // unchanged.
            manager.eventTable.updateReportStateFailed(batch.getEvents());
        }
    }


    public void enterBackground() {
        this.inBackground = true;
        // With both timers removed and the flag set, reportEvent and retryReport do not re-arm
        // them until resumeFromBackground.
        this.handler.removeMessages(1001);
        this.handler.removeMessages(1002);
    }

    public void retryReport() {
        // Row deletion runs on the scheduler, and message 1002 is re-armed every two minutes only
        // while in the foreground.
        this.config.getTaskScheduler().post(eventTable::deleteInvalidEvents);
        if (!this.inBackground) {
            this.handler.sendEmptyMessageDelayed(1002, this.retryIntervalMs);
        }
    }

    public synchronized void flushReport(TrackingEvent event) {
        String eventName = event == null ? "null" : event.getEventName();
        SdkLogger.debug("ReportManager", "flush report by event " + eventName);
        // Force skips the count and priority triggers, but the event must still be waiting, ready
        // and not reported; a null event flushes a table batch.
        checkAndReport(event, pendingCount.get(), true);
    }

    public void initCountAsync() {
        // Same addition as initCount, moved onto the scheduler for message 1000.
        Runnable runnable = this::initCount;
        this.config.getTaskScheduler().post(runnable);
    }
}
