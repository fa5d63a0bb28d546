/*
 * Notch support for Xiaomi builds: presence comes from a system property, size from the
 * framework's notch dimension resources, and display into the notch from a reflective call to a
 * Window method that may not exist elsewhere.
 */
package notchimpl;

import android.app.Activity;
import android.content.res.Resources;
import android.view.Window;

import notch.NotchSupport;

/**
 * Notch support of Xiaomi devices, through the "ro.miui.notch" property, the system's notch
 * dimens and Window.addExtraFlags (reached by reflection).
 */
public class XiaomiNotchSupport implements NotchSupport {
    @Override
    public boolean hasNotch(Activity activity) {
        // Only the exact value "1" means a notch; an unreadable property comes back as an empty
        // string and so counts as none.
        return "1".equals(Notches.systemProperty("ro.miui.notch"));
    }

    @Override
    public void detectNotch(Activity activity, NotchListener listener) {
        Resources res = activity.getResources();
        int w = res.getIdentifier("notch_width", "dimen", "android");
        int h = res.getIdentifier("notch_height", "dimen", "android");
        // getIdentifier returns 0 for a missing resource, so if either dimension is absent the
        // listener gets an empty list rather than a lookup failure.
        if (w == 0 || h == 0) {
            listener.onResult(Notches.none());
        } else {
            listener.onResult(Notches.topCentred(activity, res.getDimensionPixelSize(w), res.getDimensionPixelSize(h)));
        }
    }

    @Override
    public void setDisplayInNotch(Activity activity) {
        try {
            // All three flags go in one call; on builds without this method the exception is
            // swallowed and the window is unchanged.
            Window.class.getMethod("addExtraFlags", int.class).invoke(activity.getWindow(), 0x100 | 0x200 | 0x400);
        } catch (Throwable ignored) {
            // not a Xiaomi framework
        }
    }
}
