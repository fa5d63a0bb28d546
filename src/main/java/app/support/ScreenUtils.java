/*
 * Reads sizes and density from an activity's resources, window manager and decor view, and picks a
 * popup mode from the fullscreen flag and the orientation. The heights differ in what they cover:
 * resource display metrics, the real display with system bars, or the visible window frame.
 */
package app.support;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.alipay.ams.component.display.PopupMode;

/**
 * Screen and window measures of an Activity.
 */
public abstract class ScreenUtils {
    public static boolean isFullScreen(Activity activity) {
        // Checks only the window's FLAG_FULLSCREEN bit, not system UI visibility flags or insets.
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }

    public static int getScreenWidth(Activity activity) {
        // Pixels from the resource display metrics, which unlike getRealMetrics may leave out
        // system bars.
        return activity.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Activity activity) {
        return activity.getResources().getDisplayMetrics().heightPixels;
    }

    /** The real display height, system bars included. */
    public static int getFullScreenHeight(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        // getRealMetrics counts the status and navigation bars as well.
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        return metrics.heightPixels;
    }

    /** The height of the decor view's visible display frame. */
    public static int getVisibleHeight(Activity activity) {
        Rect frame = new Rect();
        // Shrinks by the areas that system windows such as the status bar cover.
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        return frame.height();
    }

    public static float getScreenDensity(Activity activity) {
        // The dp-to-pixel scale: 3.0 means 1 dp is 3 px.
        return activity.getResources().getDisplayMetrics().density;
    }

    /** Full screen gives LANDSCAPE_HALF in landscape and PORTRAIT_FULL in portrait; else UNSPECIFIED. */
    public static PopupMode resolvePopupMode(Activity activity) {
        if (!isFullScreen(activity)) {
            return PopupMode.UNSPECIFIED;
        }
        boolean landscape = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        return landscape ? PopupMode.LANDSCAPE_HALF : PopupMode.PORTRAIT_FULL;
    }
}
