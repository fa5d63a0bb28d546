/*
 * Runs one blocking HTTP exchange: it opens a connection to the request URL, sets the method,
 * writes the body when there is one, then reads the whole response body into memory. Status,
 * headers, body bytes and declared length are returned together; I/O failures are rethrown as
 * UncheckedIOException, and the connection is disconnected on every path.
 */
package network;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;

import http.HttpRequest;
import http.HttpResponse;

/**
 * Sends an HttpRequest over HttpURLConnection and reads the whole answer.
 */
public class HttpClient {
    public HttpResponse execute(HttpRequest request) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(request.getUrl()).openConnection();
            conn.setRequestMethod(request.getMethod());
            if (request.getBody() != null) {
                conn.setDoOutput(true);
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(request.getBody());
                }
            }
            int status = conn.getResponseCode();
            // For statuses of 400 and above the body is on the error stream, and getInputStream
            // would throw, so a 404 page, for example, is still read.
            InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            // getErrorStream can return null when there is no error body, in which case the
            // response is built with an empty byte array.
            if (in != null) {
                try (InputStream is = in) {
                    byte[] buf = new byte[8192];
                    for (int n; (n = is.read(buf)) != -1; ) {
                        body.write(buf, 0, n);
                    }
                }
            }
            // getContentLengthLong returns -1 when the server declared no length, so callers
            // should use the body array's size instead.
            return new HttpResponse(status, conn.getHeaderFields(), body.toByteArray(), conn.getContentLengthLong());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } finally {
            if (conn != null) conn.disconnect();
        }
    }
}
