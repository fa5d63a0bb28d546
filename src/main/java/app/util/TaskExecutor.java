package app.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs SDK tasks on a shared pool of daemon threads. A task that throws is logged; the pool
 * keeps running. Not report.TaskExecutor.
 */
public abstract class TaskExecutor {

    private static final ExecutorService POOL = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "SolarEngineTask");
        thread.setDaemon(true);
        return thread;
    });

    public static void execute(Runnable task) {
        if (task == null) {
            return;
        }
        POOL.execute(() -> {
            try {
                task.run();
            } catch (Throwable e) {
                SdkLogger.errorWithThrowable("TaskExecutor", "task failed", e);
            }
        });
    }

    public static void post(Runnable task) {
        execute(task);
    }

    public static void executeAsync(Runnable task) {
        execute(task);
    }
}
