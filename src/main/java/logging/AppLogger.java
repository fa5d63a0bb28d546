package logging;

import android.util.Log;

/**
 * The project's logger.
 */
public class AppLogger {
    public static void error(String tag, Throwable t) {
        Log.e(tag, String.valueOf(t), t);
    }
}
