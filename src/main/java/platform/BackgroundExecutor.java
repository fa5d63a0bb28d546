package platform;

import android.os.Handler;
import android.os.Looper;

import app.util.TaskExecutor;

/**
 * Runs work off the main thread and posts results back to it.
 */
public abstract class BackgroundExecutor {
    public static void execute(Runnable task) {
        TaskExecutor.executeAsync(task);
    }

    public static void postToMain(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }
}
