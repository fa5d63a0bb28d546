package rom;

import android.os.Build;

/**
 * Tells the device maker from Build.MANUFACTURER, ignoring case.
 */
public class RomDetector {
    private static boolean isMaker(String... names) {
        for (String name : names) {
            if (name.equalsIgnoreCase(Build.MANUFACTURER)) return true;
        }
        return false;
    }

    /** Huawei or Honor. */
    public static boolean isHuawei() {
        return isMaker("huawei", "honor");
    }

    /** Xiaomi. */
    public static boolean isXiaomi() {
        return isMaker("xiaomi");
    }

    /** OPPO. */
    public static boolean isOppo() {
        return isMaker("oppo");
    }

    /** vivo. */
    public static boolean isVivo() {
        return isMaker("vivo");
    }
}
