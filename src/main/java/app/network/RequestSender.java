/*
 * Runs requests one at a time on a lazily started worker thread per sender. send() records a
 * request in the pending set and the queue; the worker takes it, skips it if canceled, otherwise
 * runs perform(), and removes it from pending when done. perform() picks a connection config for
 * each attempt, sends over HttpURLConnection or a hand-written HTTP/1.1 socket exchange, and loops
 * under the request's retry policy until a 2xx reply is delivered or an error ends it. deliver()
 * and finishWithError() both stamp the end time, say nothing for canceled requests, and log
 * listener exceptions instead of letting them reach the worker.
 */
package app.network;

import com.reyun.solar.engine.network.Request;
import com.reyun.solar.engine.network.Response;
import com.reyun.solar.engine.network.VolleyError;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.Predicate;

import app.util.SdkLogger;

/**
 * A FIFO request queue with its own daemon worker. Each request goes out over HttpURLConnection,
 * or as an HTTP/1.1 message over a plain socket, and its reply or error is delivered on the
 * worker thread.
 */
public class RequestSender {
    /**
     * Used only in the worker thread's name.
     */
    public final String name;
    /**
     * Unbounded; take() blocks the worker until a request arrives.
     */
    public final LinkedBlockingQueue<Request<?>> queue = new LinkedBlockingQueue<>();
    /**
     * Queued and running requests, for cancelByFilter.
     */
    public final Set<Request<?>> pending = Collections.newSetFromMap(new ConcurrentHashMap<>());
    /**
     * Set once by startWorker and never cleared, so after the thread ends on an interrupt no new
     * one is started.
     */
    public Thread worker;

    public RequestSender(String name) {
        this.name = name;
    }

    public void send(Request<?> request) {
        // A start time of 0 means unmarked, so a request sent again keeps its first start time.
        if (request.startMs == 0) {
            request.markStart();
        }
        // Added to pending before the queue, so the worker's remove can never run before this add
        // and leave a stale entry behind.
        pending.add(request);
        queue.add(request);
        // Cheap after the first call: startWorker is synchronized and returns at once when a
        // worker exists.
        startWorker();
    }

    /**
     * Cancels the queued and running requests the filter matches; they deliver nothing.
     */
    public void cancelByFilter(Predicate<Request<?>> filter) {
        // Iteration over the concurrent set is weakly consistent, so requests added or removed
        // meanwhile may or may not be seen.
        for (Request<?> request : pending) {
            if (filter.test(request)) {
                // A request already inside perform() is not stopped mid-exchange; perform stops
                // retrying it and deliver or finishWithError drop its result.
                request.cancel();
            }
        }
    }

    /**
     * Synchronized so concurrent send() calls create at most one worker.
     */
    public synchronized void startWorker() {
        if (worker != null) {
            return;
        }
        worker = new Thread(() -> {
            while (true) {
                try {
                    Request<?> request = queue.take();
                    try {
                        // A request canceled while still queued is dropped with no callback.
                        if (!request.isCanceled()) {
                            perform(request);
                        }
                    } finally {
                        // In finally so the request leaves pending even when perform throws.
                        pending.remove(request);
                    }
                } catch (InterruptedException e) {
                    // An interrupt ends the loop and with it the thread.
                    return;
                } catch (Throwable e) {
                    // Any other failure is logged and the loop goes on with the next request, so
                    // one bad request does not stop the queue.
                    SdkLogger.errorWithThrowable("RequestSender", "request failed", e);
                }
            }
        }, "SolarEngineRequest-" + name);
        // A daemon thread, so this worker blocked in take() does not keep the JVM alive.
        worker.setDaemon(true);
        worker.start();
    }

    /**
     * Tries the request config's configs in turn, the marked one first, for as long as the retry
     * policy allows a retry of the failure (server errors and connection errors each only when
     * the request asks for it).
     */
    public void perform(Request<?> request) {
        AppDeviceInfo info = request.getRequestConfig();
        // A missing request config gives an empty list, which the first pass of the loop turns
        // into an error.
        List<AppDeviceInfo.ConnConfig> configs = info == null ? Collections.emptyList() : info.getConnConfigs();
        RetryPolicy policy = request.getRetryPolicy();
        for (int attempt = 0; ; attempt++) {
            if (configs.isEmpty()) {
                finishWithError(request, new VolleyError("no connection config"));
                return;
            }
            // Round-robin over the configs: with three of them, attempts 0, 1, 2, 3 use configs 0,
            // 1, 2, 0.
            AppDeviceInfo.ConnConfig config = configs.get(attempt % configs.size());
            request.lastConfig = config;
            // A positive config timeout wins; else the policy's current timeout, which grows with
            // each retry, or 2500 ms without a policy; for example a config timeout of 0 with the
            // policy at 5000 gives 5000.
            int timeoutMs = config.getTimeoutMs() > 0 ? config.getTimeoutMs() : policy == null ? 2500 : policy.getCurrentTimeout();
            VolleyError error;
            boolean retryAllowed;
            try {
                // Protocol type 2 uses HttpURLConnection; any other value takes the socket path,
                // where the config URL is host:port.
                NetworkResponse response = config.getProtocolType() == 2
                        ? sendHttp(request, config, timeoutMs) : sendSocket(request, config, timeoutMs);
                // Only 2xx is delivered as a reply; 3xx and 4xx end as errors with no retry.
                if (response.statusCode >= 200 && response.statusCode < 300) {
                    deliver(request, response);
                    return;
                }
                error = new VolleyError(response);
                // Only 5xx may be retried, and only when the request opts in.
                retryAllowed = response.statusCode >= 500 && request.retryServerErrors;
            } catch (IOException e) {
                error = new VolleyError(e);
                retryAllowed = request.retryConnectionErrors;
            }
            try {
                // The error is thrown into the catch below so every ending path goes through
                // finishWithError.
                if (!retryAllowed || policy == null || request.isCanceled()) {
                    throw error;
                }
                // Throws the error once retries are used up, which the catch makes final;
                // otherwise the loop moves on to the next config.
                policy.retry(error);
                SdkLogger.debug("RequestSender", "retry " + policy.getCurrentRetryCount() + " after " + error);
            } catch (VolleyError last) {
                finishWithError(request, last);
                return;
            }
        }
    }

    public void deliver(Request request, NetworkResponse networkResponse) {
        // Parsed before the cancel check, so a canceled request is still parsed and still gets its
        // end time.
        Response<?> response = request.parseNetworkResponse(networkResponse);
        request.markEnd();
        if (request.isCanceled()) {
            return;
        }
        try {
            // A parse that did not succeed goes to the error listener, not the success one.
            if (response.isSuccess()) {
                request.deliverResponse(response.result);
            } else {
                request.deliverError(response.error);
            }
        } catch (Throwable e) {
            SdkLogger.errorWithThrowable("RequestSender", "listener failed", e);
        }
    }

    public void finishWithError(Request<?> request, VolleyError error) {
        request.markEnd();
        if (request.isCanceled()) {
            return;
        }
        try {
            request.deliverError(error);
        } catch (Throwable e) {
            SdkLogger.errorWithThrowable("RequestSender", "error listener failed", e);
        }
    }

    /**
     * The same timeout bounds connecting and reading; the whole exchange is timed with nanoTime
     * and reported in ms.
     */
    public NetworkResponse sendHttp(Request<?> request, AppDeviceInfo.ConnConfig config, int timeoutMs) throws IOException {
        long start = System.nanoTime();
        HttpURLConnection connection = (HttpURLConnection) new URL(config.getUrl() + query(request)).openConnection();
        try {
            connection.setConnectTimeout(timeoutMs);
            connection.setReadTimeout(timeoutMs);
            for (Map.Entry<String, String> header : headers(request).entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            byte[] body = request.getBody();
            if (body != null) {
                // Only a request with a body is POSTed; without one the connection keeps its
                // default method, GET.
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
            }
            int status = connection.getResponseCode();
            // getInputStream throws for status 400 and up, so those read the error stream, and a
            // null one gives an empty body.
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            byte[] data = in == null ? new byte[0] : readAll(in);
            Map<String, String> replyHeaders = new HashMap<>();
            for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                // The status line is listed under a null key; it and empty value lists are
                // skipped, and a repeated header keeps only its first value.
                if (header.getKey() != null && !header.getValue().isEmpty()) {
                    replyHeaders.put(header.getKey(), header.getValue().get(0));
                }
            }
            return new NetworkResponse(status, data, replyHeaders, (System.nanoTime() - start) / 1000000L);
        } finally {
            // In finally so the connection is released on both success and exception.
            connection.disconnect();
        }
    }

    /**
     * Writes the request as an HTTP/1.1 message to config's host:port and reads the reply, whose
     * body ends at its Content-Length or where the server closes the connection.
     */
    public NetworkResponse sendSocket(Request<?> request, AppDeviceInfo.ConnConfig config, int timeoutMs) throws IOException {
        long start = System.nanoTime();
        String address = config.getUrl();
        int colon = address.lastIndexOf(':');
        String host = address.substring(0, colon);
        byte[] body = request.getBody();
        try (Socket socket = new Socket()) {
            // The same timeout bounds connecting and, through setSoTimeout, each read.
            socket.connect(new InetSocketAddress(host, Integer.parseInt(address.substring(colon + 1))), timeoutMs);
            socket.setSoTimeout(timeoutMs);
            String path = config.path == null ? "" : config.path;
            // GET without a body, POST with one; the path gets exactly one leading slash, so
            // "api/v1" and "/api/v1" both become "/api/v1", and a null path gives "/".
            StringBuilder head = new StringBuilder(body == null ? "GET" : "POST")
                    .append(" /").append(path.startsWith("/") ? path.substring(1) : path).append(query(request))
                    .append(" HTTP/1.1\r\nHost: ").append(address).append("\r\nConnection: close\r\n");
            for (Map.Entry<String, String> header : headers(request).entrySet()) {
                head.append(header.getKey()).append(": ").append(header.getValue()).append("\r\n");
            }
            // Content-Length is always sent, 0 without a body, and the blank line that ends the
            // head follows it, so every header must be appended before this line.
            head.append("Content-Length: ").append(body == null ? 0 : body.length).append("\r\n\r\n");
            OutputStream out = socket.getOutputStream();
            out.write(head.toString().getBytes(StandardCharsets.UTF_8));
            if (body != null) {
                out.write(body);
            }
            out.flush();

            InputStream in = socket.getInputStream();
            String statusLine = readLine(in);
            // "HTTP/1.1 200 OK" splits into three parts, and parts[1], "200", becomes the status
            // code.
            String[] parts = statusLine.split(" ");
            if (parts.length < 2) {
                throw new IOException("bad status line: " + statusLine);
            }
            Map<String, String> replyHeaders = new HashMap<>();
            int length = -1;
            // Header lines run up to the empty line; readLine throws if the stream ends first.
            for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
                int sep = line.indexOf(':');
                if (sep > 0) {
                    String key = line.substring(0, sep).trim();
                    String value = line.substring(sep + 1).trim();
                    // A repeated header keeps its last value here, unlike the HTTP path, which
                    // keeps its first.
                    replyHeaders.put(key, value);
                    if (key.equalsIgnoreCase("Content-Length")) {
                        length = Integer.parseInt(value);
                    }
                }
            }
            // With no Content-Length the body is everything until the server closes, which the
            // Connection: close header asks for; readNBytes returns fewer bytes if the stream ends
            // early.
            byte[] data = length < 0 ? readAll(in) : in.readNBytes(length);
            return new NetworkResponse(Integer.parseInt(parts[1]), data, replyHeaders, (System.nanoTime() - start) / 1000000L);
        }
    }

    /**
     * The request's headers, with a JSON Content-Type unless one is named.
     */
    public static Map<String, String> headers(Request<?> request) {
        // A copy, so adding the default Content-Type never changes the map the request returned.
        Map<String, String> headers = new HashMap<>();
        if (request.getHeaders() != null) {
            headers.putAll(request.getHeaders());
        }
        // Matched without case, so a "content-type" key is kept and no default is added.
        for (String key : headers.keySet()) {
            if (key.equalsIgnoreCase("Content-Type")) {
                return headers;
            }
        }
        headers.put("Content-Type", "application/json; charset=utf-8");
        return headers;
    }

    /**
     * Builds "?k=v&k2=v2" with both parts URL-encoded, or "" when there are no params; for example
     * {q: "a b"} gives "?q=a+b".
     */
    public static String query(Request<?> request) throws IOException {
        Map<String, String> params = request.getParams();
        if (params == null || params.isEmpty()) {
            return "";
        }
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            // String.valueOf sends a null value as the text "null".
            query.append(query.length() == 0 ? '?' : '&')
                    .append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
        }
        return query.toString();
    }

    /**
     * Reads bytes up to '\n', drops every '\r' on the way, and decodes the rest as UTF-8; end of
     * stream before '\n' throws.
     */
    public static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int b = in.read(); b != '\n'; b = in.read()) {
            if (b < 0) {
                throw new IOException("connection closed");
            }
            if (b != '\r') {
                line.write(b);
            }
        }
        return line.toString("UTF-8");
    }

    public static byte[] readAll(InputStream in) throws IOException {
        // Closes the stream after reading; on the socket path closing its input stream also closes
        // the socket.
        try (InputStream stream = in) {
            return stream.readAllBytes();
        }
    }
}
