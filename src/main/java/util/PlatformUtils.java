package util;

import android.text.TextUtils;

/**
 * Tells whether a server config's platform applies to this one.
 */
public abstract class PlatformUtils {
    /** An empty platform applies to all. */
    public static boolean matchesPlatform(String platform) {
        return TextUtils.isEmpty(platform) || "ANDROID".equalsIgnoreCase(platform);
    }
}
