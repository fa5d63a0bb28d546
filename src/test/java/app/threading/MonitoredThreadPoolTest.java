/*
 * Checks that MonitoredThreadPool runs tasks in order and posts its callbacks to the main looper.
 * It expects one pending callback per finished task, and one idle callback only once nothing is
 * left to run.
 */
package app.threading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MonitoredThreadPoolTest {
    @Test
    public void callbacksRunOnTheMainThreadAfterTasks() throws Exception {
        List<String> events = new ArrayList<>();
        // Core and maximum size 1 give a single worker, so the tasks run one after another.
        MonitoredThreadPool pool = new MonitoredThreadPool(1, 1, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue(),
                Executors.defaultThreadFactory(), new ThreadPoolExecutor.AbortPolicy());
        // Callbacks are assigned straight to the pool's lists; each records whether it ran on the
        // main looper.
        pool.pendingCallbacks = List.of((MonitoredThreadPool.PendingCallback) () ->
                events.add("done on main " + (Looper.myLooper() == Looper.getMainLooper())));
        pool.idleCallbacks = List.of((MonitoredThreadPool.IdleCallback) () ->
                events.add("idle on main " + (Looper.myLooper() == Looper.getMainLooper())));
        // The latch holds the first task until the second has been queued.
        CountDownLatch queued = new CountDownLatch(1);
        List<String> ran = new ArrayList<>();
        pool.execute(new PrioritizedRunnable(1, () -> {
            try {
                queued.await();
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            ran.add("first");
        }));
        // the second task waits in the queue while the first runs: no idle callback after the first
        pool.execute(new PrioritizedRunnable(2, () -> ran.add("second")));
        queued.countDown();
        // ExecutorService.close shuts the pool down and waits for both tasks, so the worker has
        // finished before the asserts.
        pool.close();
        assertTrue(pool.isTerminated());
        assertEquals(List.of("first", "second"), ran);
        // The callbacks were only posted to the main looper; idling it runs them here.
        shadowOf(Looper.getMainLooper()).idle();
        // Two done events for two tasks but a single idle event, because the queue was not empty
        // when the first task ended.
        assertEquals(List.of("done on main true", "done on main true", "idle on main true"), events);
    }
}
