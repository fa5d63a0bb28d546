package playservices;

import android.content.Context;

/**
 * Stand-in for Google Play services on the device (advertising id, app set id), a device
 * service that is not rebuilt. Like a device without Play services it answers null, unless a
 * test gave it an advertising id.
 */
public abstract class PlayServicesIds {
    private static volatile String advertisingId;

    public static String advertisingId(Context context) {
        return advertisingId;
    }

    public static String appSetId(Context context) {
        return null;
    }

    /** Test control: the advertising id to answer (null: none). */
    public static void setAdvertisingId(String id) {
        advertisingId = id;
    }
}
