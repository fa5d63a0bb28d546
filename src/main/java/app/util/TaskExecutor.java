package app.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs SDK tasks on daemon threads: execute and post one at a time in the order given (the
 * SDK's ordered queue), executeAsync on a shared pool. A task that throws is logged; the
 * executors keep running.
 */
public abstract class TaskExecutor {

    private static final ExecutorService QUEUE = Executors.newSingleThreadExecutor(TaskExecutor::daemon);
    private static final ExecutorService POOL = Executors.newCachedThreadPool(TaskExecutor::daemon);

    private static Thread daemon(Runnable runnable) {
        Thread thread = new Thread(runnable, "SolarEngineTask");
        thread.setDaemon(true);
        return thread;
    }

    public static void execute(Runnable task) {
        run(QUEUE, task);
    }

    public static void post(Runnable task) {
        execute(task);
    }

    public static void executeAsync(Runnable task) {
        run(POOL, task);
    }

    private static void run(ExecutorService executor, Runnable task) {
        if (task == null) {
            return;
        }
        executor.execute(() -> {
            try {
                task.run();
            } catch (Throwable e) {
                SdkLogger.errorWithThrowable("TaskExecutor", "task failed", e);
            }
        });
    }
}
