package notchimpl;

import android.app.Activity;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Helpers of the vendor notch implementations.
 */
final class Notches {
    private Notches() {
    }

    /** android.os.SystemProperties.get by reflection; "" when it cannot be read. */
    static String systemProperty(String key) {
        try {
            Object value = Class.forName("android.os.SystemProperties").getMethod("get", String.class).invoke(null, key);
            return value == null ? "" : value.toString();
        } catch (Throwable e) {
            return "";
        }
    }

    /** Calls a static boolean method of a vendor class by reflection; false when missing. */
    static boolean vendorFlag(String className, String method, Class<?>[] types, Object... args) {
        try {
            return (Boolean) Class.forName(className).getMethod(method, types).invoke(null, args);
        } catch (Throwable e) {
            return false;
        }
    }

    /** One w x h Rect centred horizontally at the top of the display. */
    static List<Rect> topCentred(Activity activity, int width, int height) {
        int left = (activity.getResources().getDisplayMetrics().widthPixels - width) / 2;
        List<Rect> rects = new ArrayList<>();
        rects.add(new Rect(left, 0, left + width, height));
        return rects;
    }

    static List<Rect> none() {
        return Collections.emptyList();
    }
}
