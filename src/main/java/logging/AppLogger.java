/*
 * Static wrappers around android.util.Log at debug, warn and error levels. exception() does the
 * same as error(tag, t), logging the throwable's text with its stack trace.
 */
package logging;

import android.util.Log;

/**
 * The project's logger.
 */
public class AppLogger {
    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void error(String tag, Throwable t) {
        Log.e(tag, String.valueOf(t), t);
    }

    public static void exception(String tag, Throwable t) {
        error(tag, t);
    }
}
