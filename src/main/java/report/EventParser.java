/*
 * Turns rows of an Android Cursor over the event table into TrackingEvent objects and
 * SolarEngineEventTable records. parseEngineEvent reads the row the cursor is on, and
 * parseEventTable wraps that event with the same row's process name and report count.
 * parseEngineEvents and parseEventTableList walk the cursor from its first row to its last and
 * call these per row. Each parse method catches its own exceptions, logs them and returns null or
 * whatever it has collected so far. None of them closes the cursor.
 */
package report;

import android.database.Cursor;

import com.reyun.solar.engine.report.SolarEngineEventTable;
import com.reyun.solar.engine.tracker.EventType;

import app.util.SdkLogger;

import java.util.ArrayList;
import java.util.List;

import app.tracking.SdkCore;
import app.tracking.SolarEngineTracker;
import app.tracking.LogRecordTracker;
import app.tracking.TrackingEvent;
import app.tracking.UserSetTracker;

import org.json.JSONObject;

public abstract class EventParser {

    public static boolean isNull(Object obj) {
        return obj == null;
    }

    public static boolean isNotNull(Object obj) {
        return obj != null;
    }

    public static boolean isEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }

    /**
     * Reads only the row the cursor is on and never moves the cursor. A missing column, null or
     * malformed JSON text in property, custom_property or event_property, or a failing dependency
     * lookup makes the whole row yield null rather than a partial event.
     */
    public static TrackingEvent parseEngineEvent(Cursor cursor) {
        try {
            String eventId = cursor.getString(cursor.getColumnIndexOrThrow("event_id"));
            String name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
            long timeStr = cursor.getLong(cursor.getColumnIndexOrThrow("time_stamp"));
            int isReady = cursor.getInt(cursor.getColumnIndexOrThrow("is_ready"));
            int status = cursor.getInt(cursor.getColumnIndexOrThrow("status"));
            int priority = cursor.getInt(cursor.getColumnIndexOrThrow("priority"));
            int logCount = cursor.getInt(cursor.getColumnIndexOrThrow("log_count"));
            String property = cursor.getString(cursor.getColumnIndexOrThrow("property"));
            String eventProperty = cursor.getString(cursor.getColumnIndexOrThrow("event_property"));
            String customProperty = cursor.getString(cursor.getColumnIndexOrThrow("custom_property"));
            String sessionId = cursor.getString(cursor.getColumnIndexOrThrow("session_id"));
            // These reads still need their columns to exist: getColumnIndexOrThrow throws when one
            // is absent, which goes to the catch and gives a null result.
            cursor.getString(cursor.getColumnIndexOrThrow("process_name"));
            int tracker = cursor.getInt(cursor.getColumnIndexOrThrow("tracker"));
            cursor.getInt(cursor.getColumnIndexOrThrow("report_type"));

            // A user-set row is named after its subtype (userInit, ...), so its tracker gives the type.
            EventType eventType = tracker == 3 ? EventType.TRACK_EVENT_TYPE_USER_SET : EventType.getEventType(name);
            // Tracker 1 gets a SolarEngineTracker and 2 a LogRecordTracker; any other stored
            // value, such as 3 or 0, gets a UserSetTracker.
            TrackingEvent trackingEvent = new TrackingEvent(eventType, tracker == 1 ? new SolarEngineTracker() : tracker == 2 ? new LogRecordTracker() : new UserSetTracker());
            trackingEvent.setProperties(new JSONObject(property));
            trackingEvent.setEventId(eventId);
            trackingEvent.setCustomProperties(new JSONObject(customProperty));
            trackingEvent.setInnerProperties(new JSONObject(eventProperty));
            trackingEvent.setSessionId(sessionId);
            trackingEvent.setLogCount(logCount);
            trackingEvent.setStatus(status);
            trackingEvent.setPriority(priority);
            trackingEvent.setEventName(name);
            // Only the stored value 1 counts as ready; 0 or any other number gives false.
            trackingEvent.setReady(isReady == 1);
            // The dependencies are looked up from the scheduler at parse time for the event.
            trackingEvent.setDependency(SdkCore.getInstance().getDependencyManager().getEventDependenciesOf(trackingEvent));
            trackingEvent.setTimestamp(timeStr);
            return trackingEvent;
        } catch (Exception e) {
            SdkLogger.errorWithThrowable("Utils", "parseEngineEvent exception : ", e);
            return null;
        }
    }

    /**
     * Builds a table record even when parseEngineEvent returned null for the row, so the record's
     * event can be null.
     */
    public static SolarEngineEventTable parseEventTable(Cursor cursor, boolean cursorPositioned) {
        try {
            // When cursorPositioned is true, the cursor is already on a row. When false,
            // the cursor is checked and moved to its first row.
            if (!cursorPositioned) {
                // The checks short-circuit left to right, so a null cursor returns before getCount
                // is called; an empty or closed cursor, or one that cannot move to its first row,
                // also yields null.
                if (isNull(cursor) || cursor.getCount() <= 0 || cursor.isClosed() || !cursor.moveToFirst()) {
                    return null;
                }
            }
            String processName = cursor.getString(cursor.getColumnIndexOrThrow("process_name"));
            int reportCount = cursor.getInt(cursor.getColumnIndexOrThrow("report_count"));
            TrackingEvent trackingEvent = parseEngineEvent(cursor);
            return new SolarEngineEventTable(trackingEvent, processName, reportCount);
        } catch (Exception e) {
            SdkLogger.errorWithThrowable("Utils", "parseEngineEventTable exception : ", e);
            return null;
        }
    }

    /**
     * Gives one entry per row, starting at the first, and a row that fails to parse adds a null
     * entry. An exception while moving the cursor returns the rows parsed so far. A null, closed
     * or empty cursor gives an empty list, never null.
     */
    public static List<TrackingEvent> parseEngineEvents(Cursor cursor) {
        List<TrackingEvent> events = new ArrayList<>();
        try {
            if (!isNull(cursor) && cursor.getCount() > 0 && !cursor.isClosed() && cursor.moveToFirst()) {
                do {
                    events.add(parseEngineEvent(cursor));
                } while (cursor.moveToNext());
                return events;
            }
            return events;
        } catch (Exception e) {
            SdkLogger.errorWithThrowable("", "parseEngineEvents exception : ", e);
            return events;
        }
    }

    public static List<SolarEngineEventTable> parseEventTableList(Cursor cursor) {
        List<SolarEngineEventTable> tables = new ArrayList<>();
        try {
            if (!isNull(cursor) && cursor.getCount() > 0 && !cursor.isClosed() && cursor.moveToFirst()) {
                do {
                    // True is passed because the loop has already put the cursor on each row. Null
                    // tables are left out: with three rows where reading report_count throws on
                    // the second, the list holds two tables.
                    SolarEngineEventTable eventTable = parseEventTable(cursor, true);
                    if (eventTable != null) {
                        tables.add(eventTable);
                    }
                } while (cursor.moveToNext());
            }
            return tables;
        } catch (Exception e) {
            SdkLogger.errorWithThrowable("", "parseCursor exception : ", e);
            return tables;
        }
    }

    /**
     * Keeps the tables' order, and a null or empty list gives an empty list. Events inside can be
     * null where a row failed to parse. A null table element throws a NullPointerException, which
     * this method does not catch.
     */
    public static List<TrackingEvent> extractEvents(List<SolarEngineEventTable> tables) {
        List<TrackingEvent> events = new ArrayList<>();
        if (!isEmpty(tables)) {
            for (SolarEngineEventTable solarEngineEventTable : tables) {
                events.add(solarEngineEventTable.getEvent());
            }
        }
        return events;
    }
}
