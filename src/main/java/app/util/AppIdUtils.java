package app.util;

import android.content.Context;
import android.content.pm.PackageInfo;

public abstract class AppIdUtils {

    /**
     * PackageInfo.firstInstallTime; 0 when unknown.
     */
    public static long getFirstInstallTime(Context context) {
        PackageInfo info = context == null ? null : DeviceInfo.getPackageInfo(context);
        return info == null ? 0L : info.firstInstallTime;
    }

    /**
     * The package name, from which SdkCore builds its pre-init key.
     */
    public static String getAppIdKey(Context context) {
        return context.getPackageName();
    }
}
