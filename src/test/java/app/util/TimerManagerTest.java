/*
 * Checks TimerManager's keyed timeouts on its own looper thread. A timeout fires once after its
 * delay, can be cancelled by id, and is replaced when the same id is scheduled again. runDelayed
 * fires after its delay as well. The handler's looper clock is advanced by hand, so timing is
 * exact.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TimerManagerTest {
    private final TimerManager timers = new TimerManager();
    /**
     * Callbacks run on the timer thread while the test thread reads the list, hence a concurrent
     * list.
     */
    private final List<String> fired = new CopyOnWriteArrayList<>();

    @Before
    public void start() {
        // startThread creates the handler that advance and every timer use, so it runs before any
        // scheduling.
        timers.startThread();
    }

    private void advance(long ms) {
        shadowOf(timers.handler.getLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void timersFireOnceUnlessCancelledOrReplaced() {
        timers.scheduleTimeout("t", 100, id -> fired.add(id + "@" + Thread.currentThread().getName()));
        // 50 ms is short of the 100 ms delay, so nothing fires yet.
        advance(50);
        assertEquals(0, fired.size());
        advance(500);
        // The callback receives the id and runs on the thread named SolarEngineTimer.
        assertEquals(List.of("t@SolarEngineTimer"), fired);

        fired.clear();
        timers.scheduleTimeout("t", 100, fired::add);
        timers.cancelTimeout("t");
        advance(500);
        assertEquals(0, fired.size());

        timers.runDelayed(50, id -> fired.add("delayed"));
        advance(500);
        assertEquals(List.of("delayed"), fired);

        fired.clear();
        timers.scheduleTimeout("t", 100, id -> fired.add("old"));
        // Scheduling id t again drops the earlier callback, so only new fires.
        timers.scheduleTimeout("t", 100, id -> fired.add("new"));
        advance(500);
        assertEquals(List.of("new"), fired);
    }
}
