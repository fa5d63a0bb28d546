package logging;

import android.util.Log;

public abstract class Log2 {
    public static void warn(String msg) {
        Log.w("Log2", msg);
    }
}
