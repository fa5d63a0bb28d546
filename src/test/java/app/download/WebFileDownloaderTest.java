/*
 * Checks WebFileDownloader over HttpClient against a JDK HttpServer on a loopback port. The server
 * answers "/file.bin" with 200 and "hello" and every other path with 404 and "missing!", sending
 * two Set-Cookie headers each time. The test checks that a download issues exactly one GET and
 * returns the URL, status, headers, body and content length. A 404 still comes back as a result
 * with its body instead of an exception.
 */
package app.download;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import downloader.DownloadResult;
import network.HttpClient;

@RunWith(RobolectricTestRunner.class)
public class WebFileDownloaderTest {
    @Test
    public void downloadsAndReportsErrors() throws Exception {
        final List<String> requests = new ArrayList<>();
        // Port 0 lets the system choose a free port; the base URL below reads the actual port back
        // from the server address.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
            boolean found = exchange.getRequestURI().getPath().equals("/file.bin");
            byte[] body = (found ? "hello" : "missing!").getBytes();
            exchange.getResponseHeaders().add("Set-Cookie", "a=1");
            exchange.getResponseHeaders().add("Set-Cookie", "b=2");
            exchange.sendResponseHeaders(found ? 200 : 404, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            String base = "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
            WebFileDownloader downloader = new WebFileDownloader(new HttpClient());

            DownloadResult ok = downloader.download(base + "/file.bin");
            assertEquals(List.of("GET /file.bin"), requests);
            assertEquals(base + "/file.bin", ok.getUrl());
            assertEquals(200, ok.getStatusCode());
            // The two Set-Cookie values come back as one string joined with ';' under the key
            // "Set-cookie"; comparing as sets ignores their order.
            assertEquals(Set.of("a=1", "b=2"), Set.of(((String) ok.getHeaders().get("Set-cookie")).split(";")));
            assertEquals("hello", new String(ok.getBody()));
            assertEquals(5, ok.getContentLength());

            DownloadResult missing = downloader.download(base + "/none");
            assertEquals(404, missing.getStatusCode());
            assertEquals("missing!", new String(missing.getBody()));
        } finally {
            // Stopping in finally releases the port even when an assertion fails.
            server.stop(0);
        }
    }
}
