package app.util;

import android.content.Context;

import app.tracking.SdkCore;
import solar.engine.api.InitConfig;

public abstract class NetworkUtils {
    /**
     * False without a connection, and on 2G unless 2G reporting is enabled.
     */
    public static boolean isNetworkAllowed(Context context) {
        String type = NetworkTypeResolver.getNetworkType(context);
        if ("none".equals(type)) {
            return false;
        }
        InitConfig config = SdkCore.getInstance().getInitConfig();
        return !"2G".equals(type) || config == null || config.isEnable2GReporting();
    }
}
