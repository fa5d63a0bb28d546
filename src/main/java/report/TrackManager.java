/*
 * Keeps one TrackManager per name and turns each public call into a task queued through the
 * executor's executeTrack. Each queued task calls the matching internal method, which works
 * through the shared components: the event sink, listener, dispatcher and database manager.
 * Tracking, updating, noticing and starting catch and log their own failures.
 */
package report;

import android.content.Context;
import android.text.TextUtils;

import app.util.SdkLogger;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import app.tracking.TrackingEvent;

public final class TrackManager {
    public static final ConcurrentHashMap<String, TrackManager> instances = new ConcurrentHashMap<>();
    public final SeViewScreenModel components;

    public interface QueryCallback {
        void onResult(List events);
    }

    /**
     * Synchronized so that two threads asking for a new name create only one manager. A null or
     * empty name returns null. The context and config are used only when a name is first seen;
     * later calls with that name return the existing manager and ignore both arguments.
     */
    public static synchronized TrackManager getInstance(String name, Context context, TrackConfig trackConfig) {
        if (TextUtils.isEmpty(name)) {
            return null;
        } else {
            TrackManager manager = instances.get(name);
            if (EventParser.isNull(manager)) {
                manager = new TrackManager(name, context, trackConfig);
                instances.put(name, manager);
            }
            return manager;
        }
    }

    public TrackManager(String name, Context context, TrackConfig trackConfig) {
        // The components receive the name and a back-reference to this manager before their
        // context and config are set.
        this.components = new SeViewScreenModel(name, this);
        this.components.setContext(context);
        this.components.setConfig(trackConfig);
    }

    public SeViewScreenModel getComponents() {
        return this.components;
    }

    public void release() {
        this.components.release();
    }

    /**
     * Starts the dispatcher with no particular event; reportImmediately does nothing more than
     * this.
     */
    public void start() {
        startEvent(null);
    }

    public void reportImmediately() {
        start();
    }

    /**
     * The callback runs inside the queued task, not on the calling thread. With a null callback
     * the query still runs and its result is dropped.
     */
    public void queryEvents(final String eventName, final String[] statuses, final QueryCallback queryCallback) {
        this.components.getExecutor().executeTrack(() -> queryEventsInternal(eventName, statuses, queryCallback));
    }

    public void noticeEvent(final String eventId) {
        this.components.getExecutor().executeTrack(() -> noticeEventInternal(eventId));
    }

    public void trackEvent(final TrackingEvent trackingEvent) {
        // A null event is dropped here, before queuing, so the internal method never receives one.
        if (trackingEvent == null) {
            return;
        }
        this.components.getExecutor().executeTrack(() -> trackEventInternal(trackingEvent));
    }

    public void updateEvent(final TrackingEvent trackingEvent) {
        if (trackingEvent == null) {
            return;
        }
        this.components.getExecutor().executeTrack(() -> updateEventInternal(trackingEvent));
    }

    public void startEvent(final TrackingEvent trackingEvent) {
        this.components.getExecutor().executeTrack(() -> startEventInternal(trackingEvent));
    }

    public final void queryEventsInternal(final String eventName, final String[] statuses, final QueryCallback queryCallback) {
        List events = components.getDatabaseManager().getEventsByName(eventName, statuses);
        if (queryCallback != null) {
            queryCallback.onResult(events);
        }
    }

    public final void noticeEventInternal(final String eventId) {
        try {
            components.getDispatcher().notice(eventId);
        } catch (Exception e) {
            SdkLogger.errorWithThrowable("TrackManager", "notice error", e);
        }
    }

    /**
     * The sink sees onIgnored before track, and the listener hears onEventReady only after track
     * returns. An exception in either sink call skips the remaining steps.
     */
    public final void trackEventInternal(final TrackingEvent trackingEvent) {
        try {
            components.getEventSink().onIgnored(trackingEvent);
            components.getEventSink().track(trackingEvent);
            components.getListener().onEventReady(trackingEvent);
        } catch (Exception e) {
            SdkLogger.errorWithThrowable("TrackManager", "trackEvent error", e);
        }
    }

    public final void updateEventInternal(final TrackingEvent trackingEvent) {
        try {
            components.getEventSink().update(trackingEvent);
            components.getListener().onEventAdded(trackingEvent);
        } catch (Exception e) {
            SdkLogger.errorWithThrowable("TrackManager", "updateEvent error", e);
        }
    }

    public final void startEventInternal(final TrackingEvent trackingEvent) {
        try {
            components.getDispatcher().start(trackingEvent);
        } catch (Exception e) {
            SdkLogger.errorWithThrowable("TrackManager", "start error", e);
        }
    }
}
