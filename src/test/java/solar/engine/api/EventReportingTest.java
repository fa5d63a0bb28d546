/*
 * Tests the event pipeline from a tracked custom event, to its row in the se_event SQLite table,
 * to its upload in a batch to the fake backend. Helpers read each row's status, is_ready and
 * report_count straight from the tracker's database, so a test can follow a row as it is stored,
 * made ready, sent, failed, given up and deleted. Tests cover flushing, batching by count and by
 * timer, missing connectivity, overlapping sends, retries, restore after a restart, paused timers
 * and release of the engine. Most checks poll with waitFor because storing and sending finish off
 * the test thread.
 */
package solar.engine.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.network.RequestSender;
import app.tracking.EventFactory;
import app.tracking.SdkCore;
import app.tracking.SdkStartTracker;
import app.tracking.TrackingEvent;
import model.CustomEventModel;
import report.EventBatch;
import report.EventSender;
import report.ReportManager;
import report.ReportSender;
import report.TrackManager;

/** The report engine's store, upload, retry, restore, pause and release. */
@RunWith(RobolectricTestRunner.class)
public class EventReportingTest {
    /**
     * Path under which the fake backend records uploads; answering it with 400 makes uploads fail.
     */
    private static final String RECEIVER = "datareceiver/receive/v1/api";
    @Rule
    public final SdkTestSupport sdk = new SdkTestSupport();
    private final SolarEngineApi api = SolarEngineApi.getInstance();

    /**
     * Each name becomes a custom event with no extra data.
     */
    private void track(String... names) {
        for (String name : names) {
            api.trackCustomEvent(new CustomEventModel(name, null, null));
        }
    }

    /**
     * Goes through the tracker's own helper, so rows are read exactly as the engine wrote them.
     */
    private SQLiteDatabase table() {
        return SdkCore.getInstance().getEventTracker().getComponents().getDatabaseManager().dbHelper.getWritableDatabase();
    }

    /** {status, is_ready, report_count} of each row named so. */
    private List<int[]> rows(String name) {
        List<int[]> rows = new ArrayList<>();
        // Columns are read by index in the order the SELECT lists them.
        try (Cursor cursor = table().rawQuery("SELECT status, is_ready, report_count FROM se_event WHERE name=?",
                new String[]{name})) {
            while (cursor.moveToNext()) {
                rows.add(new int[]{cursor.getInt(0), cursor.getInt(1), cursor.getInt(2)});
            }
        }
        return rows;
    }

    /**
     * True only when exactly one row has the name and all three values match, so a duplicate row
     * fails. States seen in these tests include {1,0,0} not ready, {1,1,0} ready and unsent,
     * {3,1,1} sent once, {4,1,1} failed once and {-1,1,201} given up.
     */
    private boolean row(String name, int... expected) {
        List<int[]> rows = rows(name);
        return rows.size() == 1 && Arrays.equals(expected, rows.get(0));
    }

    private JSONArray lastBatch() {
        return sdk.backend.batches.get(sdk.backend.batches.size() - 1);
    }

    @Test
    public void flushSendsStoredEventsAtOnceAndOnlyAfterInit() throws Exception {
        // A flush before init must queue nothing, so no pending task list exists yet.
        api.reportEventImmediately();
        assertNull(SdkCore.getInstance().pendingTasks);
        sdk.initWithCustomDomain();
        sdk.settle();
        track("f1", "f2");
        assertTrue(SdkTestSupport.waitFor(() -> row("f1", 1, 1, 0) && row("f2", 1, 1, 0)));

        // Two ready rows, below the batch size, go out together in one batch on a flush.
        api.reportEventImmediately();
        assertTrue(SdkTestSupport.waitFor(() -> sdk.events("f2").size() == 1));
        assertEquals(2, lastBatch().length());
        assertEquals(1, sdk.events("f1").size());
    }

    @Test
    public void rowsAreStoredQueriedMarkedSentAndDeletedAtTheNextStart() throws Exception {
        sdk.initWithCustomDomain();
        track("buy");
        // Before settle the row stays not ready, and a query for statuses 1 and 4 still finds it.
        assertTrue(SdkTestSupport.waitFor(() -> row("buy", 1, 0, 0)));
        List<TrackingEvent> found = new CopyOnWriteArrayList<>();
        SdkCore.getInstance().getEventTracker().queryEvents("buy", new String[]{"1", "4"}, found::addAll);
        assertTrue(SdkTestSupport.waitFor(() -> found.size() == 1));
        assertEquals("buy", found.get(0).getEventName());

        sdk.awaitEvent("buy");
        assertTrue(SdkTestSupport.waitFor(() -> row("buy", 3, 1, 1)));
        // At the next start, after 5000 ms, the sent row is deleted and the backend still holds
        // only the single copy.
        SdkTestSupport.restart();
        sdk.initWithCustomDomain();
        sdk.settle();
        SdkTestSupport.advance(5000);
        assertTrue(SdkTestSupport.waitFor(() -> rows("buy").isEmpty()));
        assertEquals(1, sdk.events("buy").size());
    }

    @Test
    public void batchesGoBySizeByTimerAndNotWithoutConnectivity() throws Exception {
        sdk.initWithCustomDomain();
        sdk.settle();
        int before = sdk.backend.batches.size();
        // Five events fill a batch and go out without the timer. Two events stay below that size
        // and wait for the 5000 ms advance.
        track("b1", "b2", "b3", "b4", "b5");
        assertTrue(SdkTestSupport.waitFor(() -> sdk.backend.batches.size() == before + 1));
        assertEquals(5, lastBatch().length());

        track("t1", "t2");
        assertTrue(SdkTestSupport.waitFor(() -> row("t1", 1, 1, 0) && row("t2", 1, 1, 0)));
        assertEquals(before + 1, sdk.backend.batches.size());
        SdkTestSupport.advance(5000);
        assertTrue(SdkTestSupport.waitFor(() -> sdk.backend.batches.size() == before + 2));
        assertEquals(2, lastBatch().length());

        TrackingEvent urgent = EventFactory.createCustomEvent(new CustomEventModel("urgent", null, null));
        // Priority 3 sends the event without waiting for the timer.
        urgent.setPriority(3);
        SdkCore.getInstance().getEventTracker().trackEvent(urgent);
        assertTrue(SdkTestSupport.waitFor(() -> sdk.events("urgent").size() == 1));

        ReportManager manager = SdkCore.getInstance().getEventTracker().getComponents().reportManager;
        int counted = manager.pendingCount.get();
        TrackingEvent record = EventFactory.createLogEvent(false);
        record.setStatus(0);
        // Noticing a status-0 record and then updating it to status 1 must leave pendingCount
        // where it was.
        manager.noticeEvent(record);
        record.setStatus(1);
        manager.onEventUpdated(record);
        assertEquals(counted, manager.pendingCount.get());

        // With no active network the ready row survives the timer unsent; the sleep lets a stray
        // send show up if one were made.
        shadowOf((ConnectivityManager) sdk.app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        track("n1");
        assertTrue(SdkTestSupport.waitFor(() -> row("n1", 1, 1, 0)));
        SdkTestSupport.advance(5000);
        Thread.sleep(300);
        assertTrue(sdk.events("n1").isEmpty());
        assertTrue(row("n1", 1, 1, 0));
    }

    @Test
    public void overlappingSendsEachAnswerForTheirOwnBatch() throws Exception {
        sdk.initWithCustomDomain();
        sdk.settle();
        List<EventBatch> answered = new CopyOnWriteArrayList<>();
        // A standalone sender shares the engine's request queue; two overlapping sends must each
        // call back with their own batch.
        ReportSender sender = new ReportSender();
        sender.setListener(new EventSender() {
            public void onFailure(EventBatch target, int type, String reason) {
                answered.add(target);
            }

            public void onSuccess(EventBatch target) {
                answered.add(target);
            }
        });
        EventBatch first = new EventBatch(new ArrayList<>());
        EventBatch second = new EventBatch(new ArrayList<>());
        RequestSender queue = SdkCore.getInstance().getEventTracker().getComponents().reportManager.config.getRequestQueue();
        sender.send(queue, first, Map.of(), Map.of(), new JSONArray("[{}]"));
        sender.send(queue, second, Map.of(), Map.of(), new JSONArray("[{}]"));
        assertTrue(SdkTestSupport.waitFor(() -> answered.size() == 2));
        assertTrue(answered.containsAll(List.of(first, second)));
    }

    @Test
    public void failedRowsAreRetriedAndGivenUpPastTheRetryLimit() throws Exception {
        sdk.initWithCustomDomain();
        sdk.settle();
        // A 400 answer turns the row to status 4 with count 1. Once the answer is cleared, the
        // next timer sends it as status 3 with count 2, and the backend holds one copy.
        sdk.backend.answer(RECEIVER, 400, "{}");
        track("r");
        assertTrue(SdkTestSupport.waitFor(() -> row("r", 1, 1, 0)));
        SdkTestSupport.advance(5000);
        assertTrue(SdkTestSupport.waitFor(() -> row("r", 4, 1, 1)));
        sdk.backend.clearAnswer(RECEIVER);
        SdkTestSupport.advance(5000);
        assertTrue(SdkTestSupport.waitFor(() -> row("r", 3, 1, 2)));
        assertEquals(1, sdk.events("r").size());

        sdk.backend.answer(RECEIVER, 400, "{}");
        track("g");
        assertTrue(SdkTestSupport.waitFor(() -> row("g", 1, 1, 0)));
        // With the count forced to 200, one more failure gives count 201 and status -1. After
        // 120000 ms both that row and the sent row r are gone.
        table().execSQL("UPDATE se_event SET report_count=? WHERE name=?", new Object[]{200, "g"});
        SdkTestSupport.advance(5000);
        assertTrue(SdkTestSupport.waitFor(() -> row("g", -1, 1, 201)));
        SdkTestSupport.advance(120000);
        assertTrue(SdkTestSupport.waitFor(() -> rows("g").isEmpty() && rows("r").isEmpty()));
    }

    @Test
    public void rowsLeftNotReadyAreRestoredAtTheNextStartAndUploadedOnce() throws Exception {
        // Tracked before init, the row stays not ready; after a restart it is restored and
        // uploaded exactly once.
        track("kept");
        sdk.initWithCustomDomain();
        assertTrue(SdkTestSupport.waitFor(() -> row("kept", 1, 0, 0)));

        SdkTestSupport.restart();
        sdk.initWithCustomDomain();
        sdk.awaitEvent("kept");
        SdkTestSupport.advance(5000);
        assertTrue(SdkTestSupport.waitFor(() -> row("kept", 3, 1, 1)));
        assertEquals(1, sdk.events("kept").size());

        TrackingEvent noDependency = EventFactory.createCustomEvent(new CustomEventModel("n", null, null));
        // With no dependency, the start tracker marks the event ready at once.
        noDependency.setDependency(null);
        new SdkStartTracker(noDependency.getTracker()).track(noDependency);
        assertTrue(noDependency.isReady());
    }

    @Test
    public void pausedTimersStopPeriodicUploadsUntilResumed() throws Exception {
        sdk.initWithCustomDomain();
        sdk.settle();
        // While timers are paused, even 10000 ms of advance uploads nothing, but an explicit flush
        // still sends.
        SdkCore.getInstance().pauseAllTimers();
        track("p1");
        assertTrue(SdkTestSupport.waitFor(() -> row("p1", 1, 1, 0)));
        SdkTestSupport.advance(10000);
        Thread.sleep(300);
        assertTrue(sdk.events("p1").isEmpty());
        api.reportEventImmediately();
        assertTrue(SdkTestSupport.waitFor(() -> sdk.events("p1").size() == 1));

        // After resuming, the 5000 ms timer uploads again.
        SdkCore.getInstance().resumeAllTimers();
        track("p2");
        assertTrue(SdkTestSupport.waitFor(() -> row("p2", 1, 1, 0)));
        SdkTestSupport.advance(5000);
        assertTrue(SdkTestSupport.waitFor(() -> sdk.events("p2").size() == 1));
    }

    @Test
    public void releasedEngineStopsAndANewOneUploadsTheStoredRows() throws Exception {
        sdk.initWithCustomDomain();
        sdk.settle();
        track("sent");
        sdk.awaitEvent("sent");
        track("stored");
        assertTrue(SdkTestSupport.waitFor(() -> row("stored", 1, 1, 0)));
        TrackManager old = SdkCore.getInstance().getEventTracker();
        SQLiteDatabase oldDb = table();
        // The report handler's looper thread is captured before release so its end can be checked.
        Thread reportThread = old.getComponents().reportManager.handler.getLooper().getThread();

        // Release must end that thread within 2000 ms, close the database and drop the se_event
        // entry, and a later track call must store nothing.
        old.release();
        reportThread.join(2000);
        assertFalse(reportThread.isAlive());
        assertFalse(oldDb.isOpen());
        assertFalse(TrackManager.instances.containsKey("se_event"));
        old.trackEvent(EventFactory.createCustomEvent(new CustomEventModel("late", null, null)));

        // Clearing the field makes getEventTracker build a new engine. That engine uploads the
        // stored row from the same table on its timer without resending the one already sent.
        SdkCore.getInstance().eventTracker = null;
        assertNotSame(old, SdkCore.getInstance().getEventTracker());
        SdkTestSupport.advance(5000);
        assertTrue(SdkTestSupport.waitFor(() -> sdk.events("stored").size() == 1));
        assertEquals(1, sdk.events("sent").size());
        assertTrue(rows("late").isEmpty());
    }
}
