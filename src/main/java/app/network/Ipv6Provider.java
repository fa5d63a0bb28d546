package app.network;

/**
 * Source of the address read by Ipv6Manager.requestIpv6. An empty result is handled as an error
 * there.
 */
public abstract class Ipv6Provider {
    public static String fetchAddress() {
        return "";
    }
}
