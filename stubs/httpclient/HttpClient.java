package httpclient;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;

/**
 * Stand-in for the support SDK's HTTP client: a singleton that opens connections and sets its
 * hostname verifier on each HTTPS one.
 */
public final class HttpClient {
    private static final HttpClient INSTANCE = new HttpClient();

    public HostnameVerifier hostnameVerifier;

    public static HttpClient getInstance() {
        return INSTANCE;
    }

    public void setHostnameVerifier(HostnameVerifier hostnameVerifier) {
        this.hostnameVerifier = hostnameVerifier;
    }

    public URLConnection open(URL url) throws IOException {
        URLConnection connection = url.openConnection();
        if (connection instanceof HttpsURLConnection && hostnameVerifier != null) {
            ((HttpsURLConnection) connection).setHostnameVerifier(hostnameVerifier);
        }
        return connection;
    }
}
