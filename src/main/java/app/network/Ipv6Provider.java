/*
 * Scans the device's network interfaces for a global IPv6 address. It returns on the first match,
 * so interface and address order decide the result when several qualify. Exceptions propagate to
 * the caller.
 */
package app.network;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

public abstract class Ipv6Provider {
    /**
     * The first global IPv6 address of an up, non-loopback interface, without its scope suffix;
     * "" when there is none.
     */
    public static String fetchAddress() throws Exception {
        for (NetworkInterface face : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            if (!face.isUp() || face.isLoopback()) {
                continue;
            }
            for (InetAddress address : Collections.list(face.getInetAddresses())) {
                if (address instanceof Inet6Address && !address.isLinkLocalAddress()
                        && !address.isSiteLocalAddress() && !address.isLoopbackAddress()) {
                    // A scoped text form ends in %scope; e.g. "2001:db8::1%2" becomes
                    // "2001:db8::1".
                    String text = address.getHostAddress();
                    int scope = text.indexOf('%');
                    return scope < 0 ? text : text.substring(0, scope);
                }
            }
        }
        return "";
    }
}
