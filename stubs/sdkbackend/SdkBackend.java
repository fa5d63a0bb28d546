package sdkbackend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the tracking SDK's backend server: a small HTTP server on the loopback address
 * (free port) that records every request and answers from what a test stored in it — settings,
 * event batches, attribution per distinct id, the deferred deep link and remote config. Point
 * the SDK at baseUrl() (HTTP) or tcpHost() (socket) through a CustomDomainConfig.
 */
public class SdkBackend {

    /** One request as received. */
    public static class Received {
        public final String path;
        public final String method;
        public final Map<String, String> headers;
        public final String body;

        Received(String path, String method, Map<String, String> headers, String body) {
            this.path = path;
            this.method = method;
            this.headers = headers;
            this.body = body;
        }

        public String header(String name) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                if (entry.getKey().equalsIgnoreCase(name)) {
                    return entry.getValue();
                }
            }
            return null;
        }
    }

    public final List<Received> received = new CopyOnWriteArrayList<>();
    /** Event and log batches as received, in order. */
    public final List<JSONArray> batches = new CopyOnWriteArrayList<>();

    private volatile JSONObject settings;
    private final Map<String, JSONObject> attributions = new ConcurrentHashMap<>();
    private final Map<String, Integer> attributionStatuses = new ConcurrentHashMap<>();
    private volatile JSONObject deepLink;
    private volatile String combinationId;
    private volatile JSONArray remoteConfigParams;
    private volatile int receiverStatus = 0;
    private final Map<String, Object[]> forcedReplies = new ConcurrentHashMap<>();
    private final Map<String, Long> delays = new ConcurrentHashMap<>();

    private HttpServer server;
    private ExecutorService executor;

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.start();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
        }
    }

    /** "http://address:port/", the prefix for CustomDomainConfig's receiver and rule domains. */
    public String baseUrl() {
        return "http://" + tcpHost() + "/";
    }

    /** "address:port", for the TCP domains. */
    public String tcpHost() {
        InetSocketAddress address = server.getAddress();
        return address.getAddress().getHostAddress() + ":" + address.getPort();
    }

    // ---- test controls ----

    /** The "data" of the settings reply. */
    public void storeSettings(JSONObject settings) {
        this.settings = settings;
    }

    /** The status the event and log receiver answers (default 0). */
    public void setReceiverStatus(int status) {
        receiverStatus = status;
    }

    public void storeAttribution(String distinctId, JSONObject attribution) {
        attributions.put(distinctId, attribution);
    }

    /** Makes the attribution path answer {"status": status} for this id (e.g. 1001). */
    public void storeAttributionStatus(String distinctId, int status) {
        attributionStatuses.put(distinctId, status);
    }

    /** The link with sedp_link, turl_id and sedp_urlscheme. */
    public void storeDeepLink(JSONObject link) {
        deepLink = link;
    }

    /** Params of name, type, value, from, group_id, entity_id, status, subject_name, subject_value. */
    public void storeRemoteConfig(String combinationId, JSONArray params) {
        this.combinationId = combinationId;
        this.remoteConfigParams = params;
    }

    /** Requests whose path ends with pathSuffix get this HTTP status and body. */
    public void answer(String pathSuffix, int status, String body) {
        forcedReplies.put(pathSuffix, new Object[]{status, body});
    }

    /** Drops what answer() set for pathSuffix: such requests are served again. */
    public void clearAnswer(String pathSuffix) {
        forcedReplies.remove(pathSuffix);
    }

    /** Requests whose path ends with pathSuffix are answered after delayMs. */
    public void delay(String pathSuffix, long delayMs) {
        delays.put(pathSuffix, delayMs);
    }

    public List<Received> received(String pathSuffix) {
        List<Received> result = new ArrayList<>();
        for (Received request : received) {
            if (request.path.endsWith(pathSuffix)) {
                result.add(request);
            }
        }
        return result;
    }

    // ---- serving ----

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> headers = new HashMap<>();
        for (Map.Entry<String, List<String>> header : exchange.getRequestHeaders().entrySet()) {
            headers.put(header.getKey(), String.join(",", header.getValue()));
        }
        received.add(new Received(path, exchange.getRequestMethod(), headers, body));
        int status = 200;
        String reply;
        try {
            for (Map.Entry<String, Long> delay : delays.entrySet()) {
                if (path.endsWith(delay.getKey())) {
                    Thread.sleep(delay.getValue());
                }
            }
            Object[] forced = null;
            for (Map.Entry<String, Object[]> entry : forcedReplies.entrySet()) {
                if (path.endsWith(entry.getKey())) {
                    forced = entry.getValue();
                }
            }
            if (forced != null) {
                status = (Integer) forced[0];
                reply = (String) forced[1];
            } else {
                reply = answerFor(path, body);
                if (reply == null) {
                    status = 404;
                    reply = "{}";
                }
            }
        } catch (Exception e) {
            status = 400;
            reply = String.valueOf(e.getMessage());
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        } catch (IOException e) {
            // the client gave up waiting (a timeout test)
        }
    }

    private String answerFor(String path, String body) throws Exception {
        if (path.endsWith("rule/config/global/info")) {
            JSONObject reply = new JSONObject();
            if (settings != null) {
                reply.put("data", settings);
            }
            return reply.toString();
        }
        if (path.endsWith("datareceiver/receive/v1/api") || path.endsWith("datareceiver/receive/v1/debugApi")) {
            batches.add(new JSONArray(body));
            return new JSONObject().put("status", receiverStatus).toString();
        }
        if (path.endsWith("receiver/api/sdk/attr/v3")) {
            String distinctId = new JSONObject(body).optString("_distinct_id");
            Integer stored = attributionStatuses.get(distinctId);
            JSONObject attribution = attributions.get(distinctId);
            if (stored != null) {
                return new JSONObject().put("status", stored).toString();
            }
            JSONObject reply = new JSONObject().put("status", 0);
            return (attribution == null ? reply : reply.put("data", attribution)).toString();
        }
        if (path.endsWith("receiver/api/sdk/deeplink")) {
            JSONObject reply = new JSONObject().put("status", 0).put("sedp_status", deepLink != null);
            return (deepLink == null ? reply : reply.put("data", deepLink)).toString();
        }
        if (path.endsWith("rule/config/get")) {
            JSONObject data = new JSONObject();
            if (remoteConfigParams != null) {
                data.put("_combination_id", combinationId).put("params", remoteConfigParams);
            }
            return new JSONObject().put("data", data).toString();
        }
        return null;
    }
}
