/*
 * Schedules one-shot and repeating callbacks on a dedicated HandlerThread and tracks each pending
 * task by string ID in a concurrent map. startThread must run before scheduling, because every
 * schedule call posts to the handler it creates. After running, a TimerTask either reposts itself
 * for a repeating timer or removes its own map entry after a one-shot run. cancel flags the task
 * and removes it from both the map and the handler queue.
 */
package app.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/*
管理定时器，实现了一个简化版的定时器调度器（Timer Scheduler），
基于 HandlerThread + Handler 构建，具备以下特性：
    •	支持 一次性定时任务 和 循环任务；
    •	每个定时器由唯一的 timerId 标识；
    •	可以通过 timerId 取消任务；
    •	使用 ConcurrentHashMap 管理任务生命周期。
*/
public class TimerManager {

    public interface TimerCallback {
        void onFire(String timerId);
    }

    /**
     * Carries its ID and repeat interval. An interval of 0 or less means it runs only once.
     */
    public static class TimerTask implements Runnable {
        public final TimerManager manager;
        public final String timerId;
        public final long intervalMs;
        public final TimerCallback callback;
        public boolean cancelled = false;

        public TimerTask(TimerManager manager, String timerId, long intervalMs, TimerCallback callback) {
            this.manager = manager;
            this.timerId = timerId;
            this.intervalMs = intervalMs;
            this.callback = callback;
        }

        public void cancel() {
            this.cancelled = true;
        }

        @Override
        public void run() {
            // The flag stops a run already dequeued when cancel was called, and it also ends a
            // repeating chain.
            if (cancelled) {
                return;
            }

            // A throwing callback is logged and does not stop a repeating timer from being
            // rescheduled.
            try {
                callback.onFire(timerId);
            } catch (Exception e) {
                SdkLogger.errorWithThrowable("SolarEngineTimer", "Error in timer callback", e);
            }

            // 如果是循环任务，重新安排
            if (intervalMs > 0) {
                // Each repeat is posted after the callback returns. With a 1000 ms delay and a
                // 5000 ms interval, the first run comes at about 1 s and each later run about 5 s
                // after the previous one finishes.
                manager.handler.postDelayed(this, intervalMs);
            } else {
                // Two-argument remove drops the entry only if it still maps to this task, so a
                // newer task scheduled under the same ID stays registered.
                manager.timers.remove(timerId, this);
            }
        }
    }

    public final ConcurrentHashMap<String, TimerTask> timers = new ConcurrentHashMap<>();
    public Handler handler;

    public void startThread() {
        HandlerThread timerThread = new HandlerThread("SolarEngineTimer");
        timerThread.start();
        handler = new Handler(timerThread.getLooper());
    }

    /**
     * True while the ID maps to a task that has not been cancelled. One-shot tasks leave the map
     * after firing, so they then report false.
     */
    public boolean isRunning(String timerId) {
        if (TextUtils.isEmpty(timerId)) {
            return false;
        }

        TimerTask task = timers.get(timerId);
        return task != null && task.cancelled == false;
    }

    /**
     * The generated ID is passed to the callback but not returned to the caller.
     */
    public void schedule(long delayMs, TimerCallback callback) {
        String timerId = UUID.randomUUID().toString();
        scheduleRepeating(timerId, delayMs, 0, callback);
    }

    public void scheduleOnce(String timerId, long delayMs, TimerCallback callback) {
        scheduleRepeating(timerId, delayMs, 0, callback);
    }

    /**
     * An empty ID is replaced by a random UUID. The delay sets the first run and the interval sets
     * each later one.
     */
    public void scheduleRepeating(String timerId, long delayMs, long intervalMs, TimerCallback callback) {
        if (TextUtils.isEmpty(timerId)) {
            timerId = UUID.randomUUID().toString();
        }
        // A pending task under the same id is replaced, so only the new callback runs.
        cancel(timerId);

        TimerTask task = new TimerTask(this, timerId, intervalMs, callback);
        timers.put(timerId, task);

        // The task is put in the map before it is posted, so it can be found and cancelled as soon
        // as this method returns.
        handler.postDelayed(task, delayMs);
    }

    public void scheduleTimeout(String timerId, long delayMs, TimerCallback callback) {
        scheduleOnce(timerId, delayMs, callback);
    }

    public void cancelTimeout(String timerId) {
        cancel(timerId);
    }

    public void runDelayed(long delayMs, TimerCallback callback) {
        schedule(delayMs, callback);
    }

    /**
     * An empty or unknown ID does nothing. A found task is flagged and removed from the handler
     * queue. A task cancelled while its callback runs may be reposted once, but it returns at once
     * when it next runs.
     */
    public void cancel(String timerId) {
        if (TextUtils.isEmpty(timerId)) {
            return;
        }

        TimerTask task = timers.remove(timerId);
        if (task != null) {
            task.cancel();
            handler.removeCallbacks(task);
        }
    }

}
