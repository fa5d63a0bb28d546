/*
 * Installs a process-wide default uncaught-exception handler in start(). It records the error's
 * class, message and stack as JSON and tracks it as a crash event through the SDK's user profile.
 * Only then does it pass the error on to the handler installed before.
 */
package launch;

import android.util.Log;

import org.json.JSONObject;

import app.tracking.EventFactory;
import app.tracking.SdkCore;
import app.util.SdkLogger;

/**
 * Tracks app crashes: an uncaught exception becomes an app-crash event before the previous
 * handler runs.
 */
public class LaunchTracker {
    public LaunchTracker() {
    }

    public void start() {
        // Read before replacing it so it can still run afterwards, and each further start() call
        // wraps whatever handler is current.
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> {
            try {
                JSONObject crash = new JSONObject();
                crash.put("exception_class", error.getClass().getName());
                // String.valueOf turns a null message into the text "null", so the key is always
                // present.
                crash.put("exception_message", String.valueOf(error.getMessage()));
                crash.put("exception_stack", Log.getStackTraceString(error));
                SdkCore.getInstance().getUserProfile().track(EventFactory.createCrashEvent(crash));
            } catch (Throwable e) {
                SdkLogger.errorWithThrowable("LaunchTracker", "track crash error", e);
            }
            if (previous != null) {
                previous.uncaughtException(thread, error);
            }
        });
    }
}
