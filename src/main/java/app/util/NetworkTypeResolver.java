/*
 * Maps the active network to one label. "none" means no connection. Wi-Fi comes before mobile. Any
 * other transport gives "unknown". A mobile subtype is placed in its generation. Any exception
 * also gives "unknown", not "none", so NetworkUtils still allows reporting when the type cannot be
 * read.
 */
package app.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * The kind of the active network as text: "wifi", "2G", "3G", "4G", "5G", "unknown", or "none"
 * when there is no connection.
 */
public abstract class NetworkTypeResolver {

    public static String getNetworkType(Context context) {
        try {
            // With no connectivity service, info stays null and the result is "none".
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
            // A network that exists but is not connected, for example one still connecting, also
            // counts as "none".
            if (info == null || !info.isConnected()) {
                return "none";
            }
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                return "wifi";
            }
            // Transports other than Wi-Fi and mobile, such as Ethernet, fall here.
            if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
                return "unknown";
            }
            // The subtype is the radio technology of the mobile connection and decides the
            // generation label.
            switch (info.getSubtype()) {
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                case TelephonyManager.NETWORK_TYPE_GSM:
                    return "2G";
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                    return "3G";
                case TelephonyManager.NETWORK_TYPE_LTE:
                // IWLAN, mobile service carried over Wi-Fi, is grouped with LTE as "4G".
                case TelephonyManager.NETWORK_TYPE_IWLAN:
                    return "4G";
                case TelephonyManager.NETWORK_TYPE_NR:
                    return "5G";
                // Covers NETWORK_TYPE_UNKNOWN and any subtype not listed above.
                default:
                    return "unknown";
            }
        } catch (Exception e) {
            // For example, a SecurityException when the network-state permission is missing ends
            // here.
            SdkLogger.errorWithThrowable("InstallTypeResolver", "getNetworkType error", e);
            return "unknown";
        }
    }
}
