/*
 * Static logging hooks for the message bus: a failed dispatch is logged as an error with its
 * throwable, and a message nobody received as a warning, each naming the message's action.
 */
package monitor;

import android.util.Log;

import bus.BusMessage;

/**
 * Reports bus dispatches that failed or reached nobody.
 */
public class BusMonitor {
    public static final String TAG = "BusMonitor";

    public static void onDispatchError(BusMessage message, Throwable error) {
        Log.e(TAG, "dispatch of " + message.getActionName() + " failed", error);
    }

    public static void onNoSubscriber(BusMessage message) {
        Log.w(TAG, "no subscriber for " + message.getActionName());
    }
}
