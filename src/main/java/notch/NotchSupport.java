/*
 * Contract for a notch implementation: hasNotch gives a yes or no, detectNotch reports notch areas
 * through a listener, and setDisplayInNotch is what NotchManager calls to enable display there.
 * NotchResult and NotchCallback carry the combined answer.
 */
package notch;

import android.app.Activity;

import java.util.List;

public interface NotchSupport {
    interface NotchListener {
        void onResult(List rects);
    }

    class NotchResult {
        public boolean notched;
        public List notches;
    }

    interface NotchCallback {
        void onComplete(NotchResult result);
    }

    boolean hasNotch(Activity activity);
    void detectNotch(Activity activity, NotchListener listener);
    void setDisplayInNotch(Activity activity);
}
