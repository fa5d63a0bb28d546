/*
 * Implements NotchSupport with the platform's DisplayCutout. Each query reads the cutout from the
 * decor view's root window insets and reports its bounding rectangles to the listener, and
 * setDisplayInNotch lets the window lay out into short-edge cutouts.
 */
package notchimpl;

import android.app.Activity;
import android.view.DisplayCutout;
import android.view.WindowInsets;
import android.view.WindowManager;

import notch.NotchSupport;

/**
 * Notch support of Android 9 (API 28) and later, through the platform's DisplayCutout.
 */
public class CutoutNotchSupport implements NotchSupport {
    public static DisplayCutout cutout(Activity activity) {
        WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
        // Root insets are null until the decor view is attached, so a call made before the window
        // is shown reports no notch.
        return insets == null ? null : insets.getDisplayCutout();
    }

    @Override
    public boolean hasNotch(Activity activity) {
        return cutout(activity) != null;
    }

    @Override
    public void detectNotch(Activity activity, NotchListener listener) {
        DisplayCutout cutout = cutout(activity);
        listener.onResult(cutout == null ? Notches.none() : cutout.getBoundingRects());
    }

    @Override
    public void setDisplayInNotch(Activity activity) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        // Short-edges mode lets content extend into cutouts on the short screen edges; the changed
        // attributes only take effect once set back on the window.
        lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        activity.getWindow().setAttributes(lp);
    }
}
