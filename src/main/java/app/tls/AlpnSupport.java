/*
 * Per-socket TLS protocol negotiation: matching sockets, configuring, reading the selected
 * protocol, and checking availability.
 */
package app.tls;

import java.util.List;

import javax.net.ssl.SSLSocket;

public interface AlpnSupport {
    
    public boolean matchesSocket(SSLSocket socket) ;

    public String getSelectedProtocol(SSLSocket socket);

    public void configureSocket(SSLSocket socket, String hostname, List servers);

    public boolean isSupported() ;
}
