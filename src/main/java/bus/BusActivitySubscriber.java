/*
 * Base type for bus listeners tied to an activity; onMessage is a no-op unless a subclass
 * overrides it.
 */
package bus;

import android.app.Activity;

import java.lang.ref.WeakReference;

public abstract class BusActivitySubscriber {
    public BusActivitySubscriber(Activity activity) {
        new WeakReference<>(activity);
    }

    public void onMessage(BusMessage message) {}
}
