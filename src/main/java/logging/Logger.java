/*
 * Writes a caught exception at error level, with its message and stack trace.
 */
package logging;

import android.util.Log;

/**
 * Logs caught exceptions.
 */
public class Logger {
    public static void logException(String tag, Exception e) {
        Log.e(tag, e.getMessage(), e);
    }
}
