/*
 * Stores tracking events in one SQLite table and moves them through reporting by a status column.
 * insertEvent adds rows, and getAvailableEvents, getNotReadyEvents and getEventsByName read them.
 * The updateReportState methods then set status 2 while a batch is in flight, 3 after success, or
 * the status each table object carries after failure. Each query and update is also limited to the
 * current process name and app id from SdkCore. Every public method takes lock, opens the writable
 * database and wraps its work in one transaction, reporting failures through reporter.
 * initReportManager runs the db-taking helpers inside its own transaction to purge finished rows,
 * recover interrupted ones and cap the backlog at VALID_EVENTS_UPPER_LIMIT.
 */
package report;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.text.TextUtils;

import com.reyun.solar.engine.report.SolarEngineEventTable;
import com.reyun.solar.engine.utils.SolarEngineUtils;

import app.util.JsonUtils;
import app.util.Preconditions;
import app.util.SdkLogger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.tracking.EventFactory;
import app.tracking.SdkCore;
import app.tracking.TrackingEvent;

public class DatabaseManager {

    private static final String TAG = "DatabaseManager";
    /**
     * Name of the table every statement targets; it is concatenated into the SQL text rather than
     * bound as an argument, so it must be a plain table identifier.
     */
    public final String tableName;
    /**
     * Receives the failures caught in the public methods, together with a numeric code, the tag
     * and the method name; the helpers that take a SQLiteDatabase only log and never call it.
     */
    public final ReportListener reporter;
    /**
     * Opened at the start of each public method; if it is null or getWritableDatabase throws, the
     * method logs and returns early without touching the table.
     */
    public final DatabaseHelper dbHelper;

    /**
     * Monitor held by every public method for its whole run, so their transactions on the shared
     * database never interleave; the helpers that take a SQLiteDatabase don't lock and rely on the
     * caller already holding it.
     */
    public final Object lock = new Object();

    //当前有效事件上限
    private static final int VALID_EVENTS_UPPER_LIMIT = 10000;


    /**
     * Only stores the collaborators; no database is opened until one of the methods runs.
     */
    public DatabaseManager(DatabaseHelper dbHelper, String tableName, ReportListener reporter) {
        this.dbHelper = dbHelper;
        this.tableName = tableName;
        this.reporter = reporter;
    }

    /**
     * 删除事件完成后向SDK内部发送删除事件
     */
    public static void onEventsDeleted() {
        // Tracks a delete event through SdkCore; initReportManager calls it only after
        // deleteExcessEvents removed at least one row, while still holding lock and inside its
        // transaction.
        SdkCore.getInstance().track(EventFactory.createDeleteEvent());
    }



    /**
     * 构建删除事件的where语句
     */
    public final String buildDeleteWhereClause() {
        // The subquery picks rows oldest first by time_stamp, and its LIMIT caps how many the
        // outer delete removes. The five placeholders bind in order to two status values, process
        // name, app key and the row limit, as deleteExcessEvents supplies them.
        String where = "SELECT event_id FROM " + tableName +
                " WHERE status IN (?,?) AND process_name=? AND app_key=? ORDER BY time_stamp ASC LIMIT ?";
        // Wrapping the SELECT in event_id IN (...) lets a plain delete(table, where, args) call
        // remove a bounded, ordered set of rows, which a bare where clause could not express.
        return "event_id IN (" + where + ")";
    }

    /**
     * 删除废弃的事件
     */
    public void deleteInvalidEvents() {
        synchronized (lock){
            // Returns before any database work when no helper was given.
            if (EventParser.isNull(dbHelper)) {
                SdkLogger.error(TAG, "deleteInvalidEvents database is null");
                return;
            }

            SQLiteDatabase db = null;
            try {
                db = dbHelper.getWritableDatabase();
            } catch (Exception e) {
                SdkLogger.errorWithThrowable(TAG, "deleteInvalidEvents", e);
            }

            // A failed getWritableDatabase is only logged and leaves db null, so this one check
            // covers both a failed open and a database the utility reports as unusable.
            if (SolarEngineUtils.isUnavailable(db)) {
                SdkLogger.error(TAG, "deleteInvalidEvents database is unavailable");
                return;
            }

            //开启事务
            try {
                long startTime = SystemClock.elapsedRealtime();
                SolarEngineUtils.beginTransaction(db);
                // Removes rows with status 3, which updateReportStateSuccess sets, and status -1,
                // only for the current process and app key; rows with any other status are kept.
                db.delete(tableName, "(status=? OR status=?) AND process_name=? AND app_key=?", new String[]{String.valueOf(3), String.valueOf(-1), SdkCore.getInstance().getProcessName(), SdkCore.getInstance().getAppId()});
                SolarEngineUtils.setTransactionSuccessful(db);
            } catch (Exception e) {
                SdkLogger.errorWithThrowable(TAG, "deleteInvalidEvents", e);
                reporter.onReportError(20002, TAG, "deleteInvalidEvents", "deleteInvalidEvents error", e);
            } finally {
                // Runs whether or not the delete threw; setTransactionSuccessful is reached only
                // when the delete completed.
                SolarEngineUtils.endTransaction(db);
            }
        }
    }

    /**
     * 删除废弃事件
     */
    public final void deleteUnAvailableEvents(SQLiteDatabase db) {
        // Takes no lock and opens no transaction of its own, so it runs inside initReportManager's
        // transaction. It swallows its own errors, so a failed delete does not stop the later
        // steps there.
        try {
            long startTime = SystemClock.elapsedRealtime();
            // Uses the same filter as deleteInvalidEvents, so both paths purge the same status 3
            // and -1 rows.
            int result = db.delete(tableName, "(status=? OR status=?) AND process_name=? AND app_key=?", new String[]{String.valueOf(3), String.valueOf(-1), SdkCore.getInstance().getProcessName(), SdkCore.getInstance().getAppId()});
            SdkLogger.debug(TAG,"deleteUnAvailableEvents result = " + result + " duration = " + (SystemClock.elapsedRealtime() - startTime) + "ms");
        } catch (Exception e) {
            SdkLogger.errorWithThrowable(TAG, "deleteUnAvailableEvents", e);
        }
    }

    /**
     * 获取可上报的事件，指定事件时该事件排在最前
     */
    public List getAvailableEvents(TrackingEvent event, int limit) {
        synchronized (lock) {
            if (EventParser.isNull(dbHelper)) {
                SdkLogger.error(TAG, "getAvailable database is null");
                return null;
            }
            SQLiteDatabase db = null;
            try {
                db = dbHelper.getWritableDatabase();
            } catch (Exception e) {
                SdkLogger.errorWithThrowable(TAG, "getAvailable", e);
            }

            if (SolarEngineUtils.isUnavailable(db)) {
                SdkLogger.error(TAG, "getAvailable database is unavailable");
                return null;
            }

            Cursor cursor = null;
            // Stays null when the query or parsing throws, so callers get null rather than an
            // empty list on failure, as they also do when the database is missing.
            List<SolarEngineEventTable> eventTables = null;
            //开启事务
            try {
                long startTime = SystemClock.elapsedRealtime();
                SolarEngineUtils.beginTransaction(db);
                String sql;
                String[] whereArgs;
                if (event == null) {
                    // With no preferred event, returns up to limit ready rows (is_ready 1) with
                    // status 4 or 1, highest priority first.
                    sql = "SELECT * FROM " + tableName + " WHERE (status = '4' OR status = '1') AND " + "process_name=? AND app_key=? AND is_ready=? " + "ORDER BY priority DESC LIMIT ?";
                    whereArgs = new String[]{SdkCore.getInstance().getProcessName(), SdkCore.getInstance().getAppId(), String.valueOf(1), String.valueOf(limit)};
                } else {
                    // The CASE sorts the row whose event_id matches the given event ahead of all
                    // others, then orders the rest by priority. With limit 20 and a low-priority
                    // event X that is ready and has status 1 or 4, the result is X first plus the
                    // 19 highest-priority others.
                    sql = "SELECT * FROM " + tableName + " WHERE (status IN (?, ?) ) AND process_name=? AND app_key=? AND is_ready=? " + "ORDER BY CASE WHEN event_id=? THEN 0 ELSE 1 END, priority DESC LIMIT ?";
                    // Arguments bind in placeholder order: the two statuses, process name, app
                    // key, is_ready 1, the preferred event id, then the limit.
                    whereArgs = new String[]{String.valueOf(4), String.valueOf(1), SdkCore.getInstance().getProcessName(), SdkCore.getInstance().getAppId(), String.valueOf(1), event.getEventId(),
                            String.valueOf(limit)};
                }

                cursor = db.rawQuery(sql, whereArgs);
                eventTables = EventParser.parseEventTableList(cursor);
                if (eventTables.size() > 0){
                    SdkLogger.debug(TAG, "getAvailable size = " + eventTables.size() + " duration = " + (SystemClock.elapsedRealtime() - startTime) + "ms");
                }
                SolarEngineUtils.setTransactionSuccessful(db);
            } catch (Exception e) {
                SdkLogger.errorWithThrowable(TAG, "getAvailable", e);
                reporter.onReportError(20002, TAG, "getAvailable", "getAvailable error", e);
            } finally {
                SolarEngineUtils.endTransaction(db);
                // The cursor is closed only after parseEventTableList has turned its rows into
                // eventTables, and only after the transaction has ended.
                SolarEngineUtils.closeCursor(cursor);
            }
            return eventTables;
        }
    }

    /**
     * 获取可以上报的事件总数
     */
    public final Cursor getAvailableEventCount(SQLiteDatabase db) {
        // Returns an open cursor with one count column over status 1 and 4 rows, or null if
        // building or running the query throws. The caller owns the cursor and must close it, as
        // initReportManager does in its finally block.
        try {
            long startTime = SystemClock.elapsedRealtime();
            String sql = "SELECT COUNT(*) AS count FROM " + tableName + " WHERE " + "(status=? OR status=?) AND process_name=? AND app_key=?";
            // Same status pair as getAvailableEvents but without its is_ready filter, so the count
            // also includes rows that are not ready yet.
            String[] whereArgs = new String[]{String.valueOf(1), String.valueOf(4), SdkCore.getInstance().getProcessName(), SdkCore.getInstance().getAppId()};
            SdkLogger.debug(TAG, "getAvailableEventCount duration = " + (SystemClock.elapsedRealtime() - startTime) + "ms");
            return db.rawQuery(sql, whereArgs);
        } catch (Exception e) {
            SdkLogger.errorWithThrowable(TAG, "getAvailableEventCount", e);
            return null;
        }
    }

    /**
     * 删除超出最大缓存数的事件
     * 直接扔掉较老的数据
     *
     * @param count 剩余可上报事件总数
     */
    public final int deleteExcessEvents(int count, SQLiteDatabase db) {
        // Stays -1 when the delete throws; initReportManager treats that as nothing deleted
        // because it adjusts its count only for results above zero.
        int result = -1;
        try {
            String whereClause = buildDeleteWhereClause();
            //删除count - VALID_EVENTS_UPPER_LIMIT 条数据
            String[] whereArgs = new String[]{String.valueOf(1), String.valueOf(4),
                    SdkCore.getInstance().getProcessName(), SdkCore.getInstance().getAppId(), String.valueOf(count - VALID_EVENTS_UPPER_LIMIT)};
            // delete returns the number of rows removed, which initReportManager subtracts from
            // its count.
            result = db.delete(tableName, whereClause, whereArgs);

        } catch (Exception e) {
            SdkLogger.errorWithThrowable(TAG, "getDeleteResult", e);
        }
        return result;
    }

    /**
     * 根据event name 查询event的内容
     */
    public List getEventsByName(String eventName, String[] status) {
        // Returns rows of one event name whose status is in the given array, for the current
        // process and app key; statuses are compared as bound strings.
        synchronized (lock) {
            if (EventParser.isNull(dbHelper)) {
                SdkLogger.error(TAG, "database is null, cannot get event by event name");
                return null;
            }
            SQLiteDatabase db = null;
            try {
                db = dbHelper.getWritableDatabase();
            } catch (Exception e) {
                SdkLogger.errorWithThrowable(TAG, "getEventByEventName", e);
            }

            if (SolarEngineUtils.isUnavailable(db)) {
                SdkLogger.error(TAG, "database is unavailable, cannot get event by event name");
                return null;
            }

            Cursor cursor = null;
            // Starts as an empty list, so unlike the other readers this method returns an empty
            // list rather than null when the query or parsing throws after the database opened.
            List solarEngineEvents = new ArrayList<>();
            try {
                //开启事务
                long startTime = SystemClock.elapsedRealtime();
                SolarEngineUtils.beginTransaction(db);
                // status 以占位符绑定
                String[] placeholders = new String[status.length];
                // One placeholder per requested status keeps the values bound instead of
                // concatenated, so status {"1","4"} gives IN (?,?). A null status array throws
                // here inside the try; it is caught and reported, and the empty list is returned.
                Arrays.fill(placeholders, "?");
                String sql = "SELECT * FROM " + tableName + " WHERE name=? AND status IN (" + TextUtils.join(",", placeholders) + ") AND process_name=? AND app_key =?";
                // Arguments line up with the placeholders: name at index 0, the statuses at 1..n,
                // then process name at n+1 and app key at n+2. Two statuses therefore give five
                // entries.
                String[] selectionArgs = new String[status.length + 3];
                selectionArgs[0] = eventName;
                System.arraycopy(status, 0, selectionArgs, 1, status.length);
                selectionArgs[status.length + 1] = SdkCore.getInstance().getProcessName();
                selectionArgs[status.length + 2] = SdkCore.getInstance().getAppId();
                cursor = db.rawQuery(sql, selectionArgs);
                solarEngineEvents = EventParser.parseEngineEvents(cursor);
                SolarEngineUtils.setTransactionSuccessful(db);
                SdkLogger.debug(TAG, "getEventByEventName eventName = " + eventName + " status = " + TextUtils.join(",", status) + " size = " + solarEngineEvents.size() + " duration = " + (SystemClock.elapsedRealtime() - startTime) + "ms");
            } catch (Exception e) {
                SdkLogger.errorWithThrowable(TAG, "getEventByEventName", e);
                reporter.onReportError(20002, TAG, "getEventByEventName", "getEventByEventName error", e);
            } finally {
                //结束事务
                SolarEngineUtils.endTransaction(db);
                SolarEngineUtils.closeCursor(cursor);
            }
            return solarEngineEvents;
        }
    }

    /**
     * @return 数据库中未就绪的事件
     */
    public List getNotReadyEvents() {
        synchronized (lock) {
            if (EventParser.isNull(dbHelper)) {
                SdkLogger.error(TAG, "getNotReady database is null");
                return null;
            }

            SQLiteDatabase db = null;
            try {
                db = dbHelper.getWritableDatabase();
            } catch (Exception e) {
                SdkLogger.errorWithThrowable(TAG, "getNotReady", e);
            }

            if (SolarEngineUtils.isUnavailable(db)) {
                SdkLogger.error(TAG, "getNotReady database is unavailable");
                return null;
            }

            // Null when the query or parsing throws, as in getAvailableEvents.
            List<SolarEngineEventTable> eventTables = null;
            Cursor cursor = null;
            //开启事务
            try {
                long startTime = SystemClock.elapsedRealtime();
                SolarEngineUtils.beginTransaction(db);
                // Selects status 1 rows not yet marked ready (is_ready 0), the rows
                // getAvailableEvents leaves out because it only takes is_ready 1.
                String sql = "SELECT * FROM " + tableName + " WHERE status = '1' AND process_name=? AND app_key=?" + " AND is_ready=?";
                cursor = db.rawQuery(sql, new String[]{SdkCore.getInstance().getProcessName(), SdkCore.getInstance().getAppId(), String.valueOf(0)});
                eventTables = EventParser.parseEventTableList(cursor);
                SolarEngineUtils.setTransactionSuccessful(db);
                SdkLogger.debug(TAG, "getNotReady size = " + eventTables.size() + " duration = " + (SystemClock.elapsedRealtime() - startTime) + "ms");
            } catch (Exception e) {
                SdkLogger.errorWithThrowable(TAG, "getNotReady", e);
                reporter.onReportError(20002, TAG, "getNotReady", "getNotReady error", e);
            } finally {
                SolarEngineUtils.endTransaction(db);
                SolarEngineUtils.closeCursor(cursor);
            }
            return eventTables;
        }
    }

    /**
     * 清理废弃事件与超出上限的事件，返回可上报事件数
     */
    public int initReportManager() {
        synchronized (lock) {
            if (EventParser.isNull(dbHelper)) {
                SdkLogger.error(TAG, "initReportManager database is null");
                return 0;
            }

            SQLiteDatabase db = null;
            try {
                db = dbHelper.getWritableDatabase();
            } catch (Exception e) {
                SdkLogger.errorWithThrowable(TAG, "initReportManager ", e);
            }

            if (SolarEngineUtils.isUnavailable(db)) {
                SdkLogger.error(TAG, "initReportManager database is unavailable");
                return 0;
            }

            int count = 0;
            Cursor cursor = null;
            try {
                long startTime = SystemClock.elapsedRealtime();
                // One transaction spans all four steps under lock, so no other public method can
                // insert or fetch rows between cleanup and counting.
                SolarEngineUtils.beginTransaction(db);
                // Status 3 and -1 rows are purged first, so they are neither counted nor trimmed
                // below.
                deleteUnAvailableEvents(db);
                // Rows left at status 2 by a batch that never finished are reset to 4 before
                // counting, so they are counted and can be fetched again.
                updateReportingEventsToFailed(db);
                cursor = getAvailableEventCount(db);
                // A null cursor or an empty result leaves count at 0.
                if (cursor != null && cursor.moveToFirst()) {
                    count = cursor.getInt(cursor.getColumnIndexOrThrow("count"));
                }
                // Number of rows over the cap: 10300 available rows give an offset of 300, while
                // 9000 give 0 and skip deletion.
                int offset = Math.max(count - VALID_EVENTS_UPPER_LIMIT, 0);
                if (offset > 0) {
                    SdkLogger.debug(TAG, "initReportManager current count = " + count + " offset = " + offset);
                    int result = deleteExcessEvents(count, db);
                    // Only a positive result changes count and tracks a delete event, so 10300
                    // minus 300 deleted returns 10000. The error value -1 or zero leaves count as
                    // it was counted.
                    if (result > 0) {
                        onEventsDeleted();
                        count -= result;
                    }
                    SdkLogger.debug(TAG, "initReportManager current count = " + count + " offset = " + offset + " delete count = " + result);
                }
                SolarEngineUtils.setTransactionSuccessful(db);
                SdkLogger.debug(TAG, "initReportManager duration = " + (SystemClock.elapsedRealtime() - startTime) + "ms");
            } catch (Exception e) {
                SdkLogger.errorWithThrowable(TAG, "initReportManager ", e);
                reporter.onReportError(20002, TAG, "initReportManager", "initReportManager error", e);
            } finally {
                // The count cursor is closed before the transaction ends; it is null when
                // getAvailableEventCount failed.
                SolarEngineUtils.closeCursor(cursor);
                SolarEngineUtils.endTransaction(db);
            }
            // Returns 0 when the database could not be used, otherwise the status 1 and 4 total
            // after trimming; if a step throws, whatever count had reached is returned.
            return count;
        }
    }

    /**
     * 将上报中的事件置为失败状态
     */
    public final void updateReportingEventsToFailed(SQLiteDatabase db) {
        // Like the other db-taking helpers, it runs inside the caller's transaction without taking
        // lock and only logs failures.
        try {
            long startTime = SystemClock.elapsedRealtime();
            ContentValues contentValues = new ContentValues();
            contentValues.put("status", 4);
            // Moves every status 2 row of this process and app key to 4, one of the two statuses
            // getAvailableEvents picks up.
            int result = db.update(tableName, contentValues, "status=? AND process_name=? AND app_key=?", new String[]{String.valueOf(2), SdkCore.getInstance().getProcessName(), SdkCore.getInstance().getAppId()});
            SdkLogger.debug(TAG, "updateReportingEventsToFailed result = " + result + " duration = " + (SystemClock.elapsedRealtime() - startTime) + "ms");
        } catch (Exception e) {
            SdkLogger.errorWithThrowable(TAG, "updateReportingEventsToFailed", e);
        }
    }

    /**
     * Writes one new row built from the table object and its TrackingEvent, under lock and in its
     * own transaction; failures are reported with code 20004 rather than the 20002 the other
     * methods use.
     */
    public void insertEvent(SolarEngineEventTable solarEngineEventTable) {
        synchronized (lock) {
            if (EventParser.isNull(dbHelper)) {
                SdkLogger.error(TAG, "database is null, cannot insert event");
                return;
            }

            SQLiteDatabase db = null;
            try {
                db = dbHelper.getWritableDatabase();
            } catch (Exception e) {
                SdkLogger.errorWithThrowable(TAG, "insert", e);
            }

            if (SolarEngineUtils.isUnavailable(db)) {
                SdkLogger.error(TAG, "database is unavailable, cannot insert event");
                return;
            }

            try {
                long spaceTime = SystemClock.elapsedRealtime();
                //开启事务
                SolarEngineUtils.beginTransaction(db);
                long result = -1;
                ContentValues cv = new ContentValues();
                TrackingEvent trackingEvent = solarEngineEventTable.getEvent();
                // These checks come before any value is written, so if one throws, the catch below
                // reports it and db.insert is never reached.
                Preconditions.check(SdkCore.getInstance().getAppId() != null, "getAppKey is null");
                Preconditions.check(solarEngineEventTable.getSessionId() != null, "sessionID is null");
                Preconditions.check(solarEngineEventTable.getEventId() != null, "eventID is null");
                Preconditions.check(trackingEvent.getEventName() != null, "eventName is null");
                cv.put("event_id", solarEngineEventTable.getEventId());
                cv.put("name", trackingEvent.getEventName());
                cv.put("session_id", solarEngineEventTable.getSessionId());
                cv.put("log_count", solarEngineEventTable.getLogCount());
                // app_key comes from SdkCore rather than the table object, so the row matches the
                // app_key filter that every query here applies.
                cv.put("app_key", SdkCore.getInstance().getAppId());
                cv.put("time_stamp", trackingEvent.getTimestamp());
                String propertyStr;
                String eventPropertyStr;
                String customPropertyStr;
                // Each map is serialized while holding only that map's lock. A writer that
                // synchronizes on the same lock cannot change it mid-serialization, and no two of
                // these locks are held at once.
                synchronized (trackingEvent.getPropertiesLock()) {
                    propertyStr = JsonUtils.toJsonString(trackingEvent.getProperties());
                }
                synchronized (trackingEvent.getInnerPropertiesLock()) {
                    eventPropertyStr = JsonUtils.toJsonString(trackingEvent.getInnerProperties());
                }
                synchronized (trackingEvent.getCustomPropertiesLock()) {
                    customPropertyStr = JsonUtils.toJsonString(trackingEvent.getCustomProperties());
                }
                cv.put("property", propertyStr);
                cv.put("event_property", eventPropertyStr);
                cv.put("custom_property", customPropertyStr);
                cv.put("priority", solarEngineEventTable.getPriority());
                // A null or empty process name is stored as an empty string. Queries here match
                // rows against SdkCore's process name, so a row stored under a different name is
                // not returned by them.
                String processName = TextUtils.isEmpty(solarEngineEventTable.getProcessName())?"":solarEngineEventTable.getProcessName();
                cv.put("process_name", processName);
                cv.put("is_ready", solarEngineEventTable.isReady() ? 1 : 0);
                // New rows start with zero report attempts; afterwards only
                // updateReportStateFailed and updateReportStateReporting write report_count.
                cv.put("report_count", 0);
                cv.put("status", solarEngineEventTable.getStatus());
                cv.put("tracker", trackingEvent.getTracker().getType());
                cv.put("report_type", trackingEvent.getReportType());
                // insert returns the new row id, or -1 on error without throwing, and that value
                // is only logged.
                result = db.insert(tableName, null, cv);
                SdkLogger.debug(TAG,"insert event to " + tableName + " name = " + solarEngineEventTable.getEvent().getEventName() + " eventID = " + solarEngineEventTable.getEvent().getEventId() + " result = " + result + " duration = " + (SystemClock.elapsedRealtime() - spaceTime) + "ms");
                SolarEngineUtils.setTransactionSuccessful(db);
            } catch (Exception e) {
                SdkLogger.errorWithThrowable(TAG, "insert error ", e);
                reporter.onReportError(20004, TAG, "insert", "insert error", e);
            } finally {
                //结束事务
                SolarEngineUtils.endTransaction(db);
            }
        }
    }

    /**
     * 更新事件
     */
    public void updateEvent(TrackingEvent event) {
        synchronized (lock) {
            if (EventParser.isNull(dbHelper)) {
                SdkLogger.error(TAG, "database is null, cannot update event");
                return;
            }

            SQLiteDatabase db = null;
            try {
                db = dbHelper.getWritableDatabase();
            } catch (Exception e) {
                SdkLogger.errorWithThrowable(TAG, "updateEvent", e);
            }

            if (SolarEngineUtils.isUnavailable(db)) {
                SdkLogger.error(TAG, "database is unavailable, cannot update event");
                return;
            }

            try {
                Preconditions.check(event.getSessionId() != null, "sessionID is null");
                Preconditions.check(event.getEventId() != null, "eventID is null");
                Preconditions.check(event.getEventName() != null, "eventName is null");

                long startTime = SystemClock.elapsedRealtime();
                //开启事务
                SolarEngineUtils.beginTransaction(db);
                // Rewrites the event's content columns but not app_key, process_name or
                // report_count, so the row keeps its scope and its attempt count.
                ContentValues cv = new ContentValues();
                cv.put("event_id", event.getEventId());
                cv.put("name", event.getEventName());
                cv.put("session_id", event.getSessionId());
                cv.put("log_count", event.getLogCount());
                cv.put("time_stamp", event.getTimestamp());
                String propertyStr;
                String eventPropertyStr;
                String customPropertyStr;
                synchronized (event.getPropertiesLock()) {
                    propertyStr = JsonUtils.toJsonString(event.getProperties());
                }
                synchronized (event.getInnerPropertiesLock()) {
                    eventPropertyStr = JsonUtils.toJsonString(event.getInnerProperties());
                }
                synchronized (event.getCustomPropertiesLock()) {
                    customPropertyStr = JsonUtils.toJsonString(event.getCustomProperties());
                }
                cv.put("property", propertyStr);
                cv.put("event_property", eventPropertyStr);
                cv.put("custom_property", customPropertyStr);
                cv.put("priority", event.getPriority());
                cv.put("is_ready", event.isReady() ? 1 : 0);
                cv.put("status", event.getStatus());
                cv.put("tracker", event.getTracker().getType());
                cv.put("report_type", event.getReportType());
                // Matches by event id within this process and app key; if no row matches, nothing
                // changes and the zero result is ignored.
                db.update(tableName, cv, "event_id=? AND process_name=? AND app_key=?", new String[]{event.getEventId(), SdkCore.getInstance().getProcessName(), SdkCore.getInstance().getAppId()});
                SolarEngineUtils.setTransactionSuccessful(db);
                if (!TextUtils.equals(event.getEventName(), "_appEnd")) {
                    SdkLogger.debug(TAG,"updateEvent eventID = " + event.getEventId() + " name = " + event.getEventName() + " duration = " + (SystemClock.elapsedRealtime() - startTime) + "ms");
                }
            } catch (Exception e) {
                SdkLogger.errorWithThrowable("TrackManager", "updateEvent", e);
                reporter.onReportError(20002, TAG, "updateEvent", "updateEvent error", e);
            } finally {
                //结束事务
                SolarEngineUtils.endTransaction(db);
            }
        }
    }

    /**
     * 更新上报中事件状态为失败状态
     */
    public void updateReportStateFailed(List<SolarEngineEventTable> eventTables) {
        synchronized (lock) {
            // A null helper or a null or empty list returns early without opening the database.
            if (EventParser.isNull(dbHelper) || EventParser.isEmpty(eventTables)) {
                SdkLogger.error(TAG, "updateReportStateFailed database is null or eventTables is empty");
                return;
            }

            SQLiteDatabase db = null;
            try {
                db = dbHelper.getWritableDatabase();
            } catch (Exception e) {
                SdkLogger.errorWithThrowable(TAG, "updateReportStateFailed", e);
            }

            if (SolarEngineUtils.isUnavailable(db)) {
                SdkLogger.error(TAG, "updateReportStateFailed database is unavailable");
                return;
            }

            try {
                long startTime = SystemClock.elapsedRealtime();
                //开启事务
                SolarEngineUtils.beginTransaction(db);
                // All rows are updated in one transaction, and an exception on any row skips
                // setTransactionSuccessful for the whole batch and reports one error.
                for (SolarEngineEventTable eventTable : eventTables) {
                    ContentValues failedContent = new ContentValues();
                    // Writes whatever status the table object holds rather than a fixed failure
                    // code, together with its report_count.
                    failedContent.put("status", eventTable.getStatus());
                    failedContent.put("report_count", eventTable.getReportCount());
                    db.update(tableName, failedContent, "event_id=? AND process_name=? AND app_key=?", new String[]{String.valueOf(eventTable.getEventId()), SdkCore.getInstance().getProcessName(), SdkCore.getInstance().getAppId()});
                }
                SolarEngineUtils.setTransactionSuccessful(db);
                SdkLogger.debug(TAG,"updateReportStateFailed size = " + eventTables.size() + " duration = " + (SystemClock.elapsedRealtime() - startTime) + "ms");
            } catch (Exception e) {
                SdkLogger.errorWithThrowable(TAG, "updateReportStateFailed", e);
                reporter.onReportError(20002, TAG, "updateReportStateFailed", "updateReportStateFailed error", e);
            } finally {
                //结束事务
                SolarEngineUtils.endTransaction(db);
            }
        }
    }

    /**
     * 更新上报中事件状态为上报中状态
     */
    public void updateReportStateReporting(List<SolarEngineEventTable> eventTables) {
        synchronized (lock) {
            if (EventParser.isNull(dbHelper) || EventParser.isEmpty(eventTables)) {
                SdkLogger.error(TAG, "updateReportStateReporting database is null or eventTables is empty");
                return;
            }
            SQLiteDatabase db = null;
            try {
                db = dbHelper.getWritableDatabase();
            } catch (Exception e) {
                SdkLogger.errorWithThrowable(TAG, "updateReportStateReporting", e);
            }

            if (SolarEngineUtils.isUnavailable(db)) {
                SdkLogger.error(TAG, "updateReportStateReporting database is unavailable");
                return;
            }

            try {
                long startTime = SystemClock.elapsedRealtime();
                //开启事务
                SolarEngineUtils.beginTransaction(db);
                for (SolarEngineEventTable eventTable : eventTables) {
                    ContentValues cv = new ContentValues();
                    // Status 2 keeps the row out of getAvailableEvents, which only takes 1 or 4,
                    // and initReportManager turns leftover 2s back into 4 on its next run.
                    cv.put("status", 2);
                    // report_count is copied from the table object as it stands; this method does
                    // not increment it.
                    cv.put("report_count", eventTable.getReportCount());
                    db.update(tableName, cv, "event_id=? AND process_name=? AND app_key=?", new String[]{
                            String.valueOf(eventTable.getEventId()), SdkCore.getInstance().getProcessName(), SdkCore.getInstance().getAppId()});
                }
                SolarEngineUtils.setTransactionSuccessful(db);
                SdkLogger.debug(TAG,"updateReportStateReporting size = " + eventTables.size() + " duration = " + (SystemClock.elapsedRealtime() - startTime) + "ms");
            } catch (Exception e) {
                SdkLogger.errorWithThrowable(TAG, "updateReportStateReporting", e);
                reporter.onReportError(20002, TAG, "updateReportStateReporting", "updateReportStateReporting error", e);
            } finally {
                //结束事务
                SolarEngineUtils.endTransaction(db);
            }
        }
    }

    /**
     * 更新上报成功事件的状态
     */
    public void updateReportStateSuccess(List<SolarEngineEventTable> eventTables) {
        synchronized (lock) {
            if (EventParser.isNull(dbHelper) || EventParser.isEmpty(eventTables)) {
                SdkLogger.error(TAG, "updateReportStateSuccess database is null or eventTables is empty");
                return;
            }

            SQLiteDatabase db = null;
            try {
                db = dbHelper.getWritableDatabase();
            } catch (Exception e) {
                SdkLogger.errorWithThrowable(TAG, "updateReportStateSuccess", e);
            }

            if (SolarEngineUtils.isUnavailable(db)) {
                SdkLogger.error(TAG, "updateReportStateSuccess database is unavailable");
                return;
            }

            try {
                long startTime = SystemClock.elapsedRealtime();
                //开启事务
                SolarEngineUtils.beginTransaction(db);
                for (SolarEngineEventTable eventTable : eventTables) {
                    // Only events flagged as successful move to status 3, which
                    // deleteInvalidEvents and initReportManager later purge; the rest of the list
                    // keeps its status.
                    if (eventTable.getEvent().isReportSuccess()) {
                        ContentValues cv = new ContentValues();
                        cv.put("status", 3);
                        db.update(tableName, cv, "event_id=? AND process_name=? AND app_key=?", new String[]{String.valueOf(eventTable.getEventId()), SdkCore.getInstance().getProcessName(),
                                SdkCore.getInstance().getAppId()});
                    }
                }
                SolarEngineUtils.setTransactionSuccessful(db);
                // The logged size counts the whole list, including events that were not flagged
                // successful and so were not updated.
                SdkLogger.debug(TAG,"updateReportStateSuccess size = " + eventTables.size() + " duration = " + (SystemClock.elapsedRealtime() - startTime) + "ms");
            } catch (Exception e) {
                SdkLogger.errorWithThrowable(TAG, "updateReportStateSuccess", e);
                reporter.onReportError(20002, TAG, "updateReportStateSuccess", "updateReportStateSuccess error", e);
            } finally {
                //结束事务
                SolarEngineUtils.endTransaction(db);
            }
        }
    }
}
