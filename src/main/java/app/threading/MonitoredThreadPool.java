/*
 * Thread pool executor that posts callbacks to the main thread after tasks. Every PendingCallback
 * is posted after any task. Every IdleCallback is posted when the finished task was the only one
 * running and nothing is queued. close shuts the pool down and waits for termination, so it works
 * in try-with-resources. Both callback lists are raw Lists whose elements are cast when the posted
 * runnable runs.
 */
package app.threading;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class MonitoredThreadPool extends ThreadPoolExecutor implements AutoCloseable {
    public List idleCallbacks;
    public Handler mainHandler = new Handler(Looper.getMainLooper());
    public List pendingCallbacks;

    public MonitoredThreadPool(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit timeUnit, BlockingQueue blockingQueue, ThreadFactory threadFactory, RejectedExecutionHandler rejectedExecutionHandler) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, timeUnit, blockingQueue, threadFactory, rejectedExecutionHandler);
    }

    @Override
    public void afterExecute(Runnable runnable, Throwable th) {
        super.afterExecute(runnable, th);
        if (this.pendingCallbacks != null && this.pendingCallbacks.size() > 0) {
            for (Object pendingCallback : this.pendingCallbacks) {
                this.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ((PendingCallback) pendingCallback).onTaskDone();
                    }
                });
            }
        }
        // the pool is about to become idle
        if (getActiveCount() == 1 && getQueue().size() == 0 && this.idleCallbacks != null && this.idleCallbacks.size() > 0) {
            for (Object idleCallback : this.idleCallbacks) {
                this.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ((IdleCallback) idleCallback).onIdle();
                    }
                });
            }
        }
    }

    @Override
    public void close() {
        // Shuts down and waits until terminated; an interrupt forces shutdownNow once, and the
        // interrupt flag is restored at the end.
        boolean terminated = isTerminated();
        if (!terminated) {
            shutdown();
            boolean interrupted = false;
            while (!terminated) {
                try {
                    // Waits in one-day slices and loops until terminated, so close blocks for as
                    // long as tasks keep running.
                    terminated = awaitTermination(1L, TimeUnit.DAYS);
                } catch (InterruptedException e) {
                    if (!interrupted) {
                        shutdownNow();
                        interrupted = true;
                    }
                }
            }
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
        }
    }

    public interface PendingCallback {
        void onTaskDone();
    }

    public interface IdleCallback {
        void onIdle();
    }
}
