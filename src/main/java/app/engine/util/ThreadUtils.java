package app.engine.util;

import android.os.Handler;
import android.os.Looper;

public abstract class ThreadUtils {
    /**
     * Runs the runnable later on the main thread.
     */
    public static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
