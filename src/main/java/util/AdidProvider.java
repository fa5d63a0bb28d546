package util;

import android.content.Context;

import playservices.PlayServicesIds;

/**
 * Reads the device's advertising id from Google Play services.
 */
public abstract class AdidProvider {
    public static String getAdid(Context context) throws Exception {
        String id = PlayServicesIds.advertisingId(context);
        if (id == null) {
            throw new IllegalStateException("no advertising id");
        }
        return id;
    }
}
