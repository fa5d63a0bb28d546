/*
 * Wraps an InitCallback so that only the first result reaches it. Later results are dropped, and
 * exceptions from the wrapped callback are logged rather than thrown.
 */
package app.tracking;

import app.util.SdkLogger;
import solar.engine.api.InitCallback;

public class OnceInitCallback  implements InitCallback {

    public final InitCallback callback;

    public volatile boolean initCompleted = false;

    public OnceInitCallback(InitCallback callback) {
        this.callback = callback;
    }

    public void notifyResult(int code) {
        onInitializationCompleted(code);
    }

    @Override
    public void onInitializationCompleted(int code) {
        if (callback != null && !initCompleted) {
            // The flag is set before the call, so a nested call made from inside the callback is
            // ignored.
            initCompleted = true;
            try {
                callback.onInitializationCompleted(code);
            } catch (Exception e) {
                SdkLogger.errorWithThrowable("Init", "Error in onInitializationCompleted", e);
            }
        }
    }
}
