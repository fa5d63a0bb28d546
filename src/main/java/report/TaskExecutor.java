/*
 * Runs background work on two lazily created fixed pools: one for tracking work through post and
 * executeTrack, and one for network work through postNetwork and executeEvent. Each task is
 * wrapped so that an Exception it throws is logged instead of propagating out of the pool's
 * worker.
 */
package report;

import app.util.SdkLogger;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TaskExecutor {
    public volatile ThreadPoolExecutor eventExecutor;
    public volatile ThreadPoolExecutor trackExecutor;

    public final ThreadPoolExecutor createEventExecutor() {
        // Four core and four maximum threads over an unbounded queue, so extra tasks wait in the
        // queue instead of adding threads or being discarded. The discard policy only applies once
        // the pool is shut down. With four threads, tasks can run at the same time and out of
        // submission order.
        return new ThreadPoolExecutor(
                4, 4, 0, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue(),
                // 自定义线程工厂，为线程设置自定义名称，"EventLibraryThread"
                (runnable) -> new Thread(runnable, "EventLibraryThread"),
                new ThreadPoolExecutor.DiscardPolicy()
        );
    }

    public final ThreadPoolExecutor createTrackExecutor() {
        return new ThreadPoolExecutor(
                4, 4, 0, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue(),
                // 自定义线程工厂，为线程设置自定义名称，"EventLibraryThread"
                (runnable) -> new Thread(runnable, "EventLibraryThread"),
                new ThreadPoolExecutor.DiscardPolicy()
        );
    }

    /**
     * Synchronized so two first callers cannot each create a pool. After shutdown, new tasks are
     * dropped without any error.
     */
    public synchronized void executeTrack(Runnable runnable) {
        if (this.trackExecutor == null) {
            this.trackExecutor = createTrackExecutor();
        }
        if (this.trackExecutor.isShutdown()) {
            return;
        }
        this.trackExecutor.execute(new SafeRunnable(runnable));
    }

    public void post(Runnable runnable) {
        executeTrack(runnable);
    }

    public void postNetwork(Runnable runnable) {
        executeEvent(runnable);
    }

    public synchronized void executeEvent(Runnable runnable) {
        if (this.eventExecutor == null) {
            this.eventExecutor = createEventExecutor();
        }
        if (this.eventExecutor.isShutdown()) {
            return;
        }
        this.eventExecutor.execute(new SafeRunnable(runnable));
    }

    public static final class SafeRunnable implements Runnable {
        public final Runnable task;

        public SafeRunnable(Runnable runnable) {
            this.task = runnable;
        }

        @Override
        public void run() {
            if (EventParser.isNull(this.task)) {
                return;
            }
            try {
                this.task.run();
            } catch (Exception e) {
                SdkLogger.errorWithThrowable("TrackManager", "execute error", e);
            }
        }
    }
}
