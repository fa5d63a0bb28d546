/*
 * Tests requests sent through ExecutorProvider against a local SdkBackend that is started and
 * stopped around each test. TestRequest posts the fixed BODY with a "Sig" header and puts both
 * errors and responses into one queue, and next waits up to ten seconds for the next item. The
 * tests cover server-error retries, non-object replies, refused and timed-out connections, and
 * cancelling a queued request by tag. They also cover the socket transport, moving on to another
 * connection config after a connection error, and the upload senders.
 */
package app.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.reyun.solar.engine.network.ParseError;
import com.reyun.solar.engine.network.VolleyError;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Collections;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.tracking.SolarEngineRequest;
import sdkbackend.SdkBackend;

@RunWith(RobolectricTestRunner.class)
public class RequestSenderTest {
    private static final String ATTR = "receiver/api/sdk/attr/v3";
    /**
     * The same body is compared in the socket test, and its _distinct_id "d-1" is the key the
     * backend's stored attribution is looked up by.
     */
    private static final String BODY = "{\"_appkey\":\"k1\",\"_distinct_id\":\"d-1\",\"_distinct_id_type\":\"1002\",\"_ts\":\"1700000000000\"}";

    private final SdkBackend backend = new SdkBackend();
    /**
     * Both listeners feed this queue, so a test reads whichever outcome arrives, and an empty poll
     * means nothing was delivered.
     */
    private final BlockingQueue<Object> results = new LinkedBlockingQueue<>();

    /** A JSON request whose config and retry policy the test sets. */
    class TestRequest extends SolarEngineRequest {
        final AppDeviceInfo config;
        /**
         * Defaults to a 1000 ms timeout with no retries; individual tests replace it.
         */
        RetryPolicy policy = new DefaultRetryPolicy(1000, 0, 1f);
        byte[] rawBody;

        TestRequest(AppDeviceInfo config) throws Exception {
            super(new JSONObject(BODY), (error, request) -> results.add(error), (response, request) -> results.add(response));
            this.config = config;
            setHeaders(Collections.singletonMap("Sig", "abc"));
        }

        @Override
        public AppDeviceInfo getRequestConfig() {
            return config;
        }

        @Override
        public RetryPolicy getRetryPolicy() {
            return policy;
        }

        @Override
        public byte[] getBody() {
            // Lets the upload test send a JSON array instead of the BODY object.
            return rawBody != null ? rawBody : super.getBody();
        }
    }

    @Before
    public void startBackend() throws Exception {
        backend.start();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    private AppDeviceInfo http(String url, int timeoutMs) {
        // Builds a single HTTP connection config that uses the same URL for both address
        // arguments.
        return new AppDeviceInfo.Builder().setConfig(AppDeviceInfo.ConnConfig.http(4, url, url, timeoutMs), true).build();
    }

    private TestRequest attrRequest() throws Exception {
        return new TestRequest(http(backend.baseUrl() + ATTR, 3000));
    }

    private Object next() throws InterruptedException {
        return results.poll(10, TimeUnit.SECONDS);
    }

    /**
     * The port is bound and then closed as the try block ends, so the returned address has no
     * listener and connecting to it is refused.
     */
    private static String refusedAddress() throws Exception {
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            return InetAddress.getLoopbackAddress().getHostAddress() + ":" + socket.getLocalPort();
        }
    }

    @Test
    public void serverErrorIsRetriedByPolicyThenReported() throws Exception {
        backend.answer(ATTR, 500, "boom");
        TestRequest request = attrRequest();
        request.setShouldRetryServerErrors(true);
        // Two retries give three attempts in all, and the backend's received count of 3 confirms
        // that every attempt was sent; after that the 500 response is reported with its body.
        request.policy = new DefaultRetryPolicy(1000, 2, 1f);
        ExecutorProvider.getInstance().execute(request);

        VolleyError error = (VolleyError) next();
        assertEquals(500, error.networkResponse.statusCode);
        assertEquals("boom", new String(error.networkResponse.data, "UTF-8"));
        assertEquals(3, backend.received(ATTR).size());
    }

    @Test
    public void replyThatIsNoJsonObjectGivesParseError() throws Exception {
        // A JSON array is a valid reply but not an object, so the request reports a ParseError
        // instead of a response.
        backend.answer(ATTR, 200, "[1]");
        ExecutorProvider.getInstance().execute(attrRequest());
        assertTrue(next() instanceof ParseError);
    }

    @Test
    public void refusedPortGivesErrorWithoutResponse() throws Exception {
        ExecutorProvider.getInstance().execute(new TestRequest(http("http://" + refusedAddress() + "/" + ATTR, 2000)));
        VolleyError error = (VolleyError) next();
        // The connection never opened, so the error carries no network response.
        assertNull(error.networkResponse);
    }

    @Test
    public void timeoutGivesOneErrorAndNothingAfter() throws Exception {
        // The reply is delayed 1500 ms against a 300 ms timeout. Waiting 2500 ms more shows that
        // the late reply is never delivered as a second result.
        backend.delay(ATTR, 1500);
        ExecutorProvider.getInstance().execute(new TestRequest(http(backend.baseUrl() + ATTR, 300)));
        assertTrue(next() instanceof VolleyError);
        assertNull(results.poll(2500, TimeUnit.MILLISECONDS));
    }

    @Test
    public void requestCanceledBeforeItRunsDeliversNothing() throws Exception {
        // The delayed request is queued first, so the tagged one is still waiting when the filter
        // cancels it. The only result is the 404 that the slow path gets because nothing answers
        // it.
        backend.delay("slow", 800);
        ExecutorProvider.getInstance().execute(new TestRequest(http(backend.baseUrl() + "slow", 3000)));
        TestRequest tagged = attrRequest();
        tagged.setTag("t1");
        ExecutorProvider.getInstance().execute(tagged);
        ExecutorProvider.getInstance().cancelByFilter(r -> "t1".equals(r.getTag()));

        assertEquals(404, ((VolleyError) next()).networkResponse.statusCode);
        assertNull(results.poll(1000, TimeUnit.MILLISECONDS));
        assertTrue(tagged.isCanceled());
        assertTrue(backend.received(ATTR).isEmpty());
    }

    @Test
    public void socketConfigSendsSameRequest() throws Exception {
        // The backend replies with this attribution for id "d-1", so a channel of "c1" shows that
        // the socket request carried BODY.
        backend.storeAttribution("d-1", new JSONObject().put("channel", "c1"));
        AppDeviceInfo config = new AppDeviceInfo.Builder()
                .setConfig(AppDeviceInfo.ConnConfig.socket(4, backend.tcpHost(), 80, ATTR, 3000), true).build();
        ExecutorProvider.getInstance().execute(new TestRequest(config));

        assertEquals("c1", ((JSONObject) next()).getJSONObject("data").getString("channel"));
        SdkBackend.Received received = backend.received(ATTR).get(0);
        assertEquals("POST", received.method);
        assertEquals(new JSONObject(BODY).toString(), new JSONObject(received.body).toString());
        assertEquals("abc", received.header("Sig"));
    }

    @Test
    public void connectionErrorRetriesOverNextConfig() throws Exception {
        // One of the two configs points at a refused address. With one connection-error retry
        // allowed, the request still succeeds and reaches the backend once, and the config it ends
        // on reports protocol type 2.
        AppDeviceInfo config = new AppDeviceInfo.Builder()
                .setConfig(AppDeviceInfo.ConnConfig.http(4, backend.baseUrl() + ATTR, backend.baseUrl(), 3000), false)
                .setConfig(AppDeviceInfo.ConnConfig.socket(4, refusedAddress(), 80, ATTR, 2000), true)
                .build();
        TestRequest request = new TestRequest(config);
        request.setShouldRetryConnectionErrors(true);
        request.policy = new DefaultRetryPolicy(1000, 1, 1f);
        ExecutorProvider.getInstance().execute(request);

        assertEquals(0, ((JSONObject) next()).getInt("status"));
        assertEquals(2, request.getConnConfig().getProtocolType());
        assertEquals(1, backend.received(ATTR).size());
    }

    @Test
    public void uploadQueuesSendEventArrays() throws Exception {
        // Every upload reply then carries status 0, which is the {"status":0} checked for each
        // sender.
        backend.setReceiverStatus(0);
        JSONArray events = new JSONArray("[{\"_event_name\":\"e1\"}]");
        // Each of the three senders posts the same event array, so the backend records three
        // batches, the last equal to the array sent.
        RequestSender[] senders = {ExecutorProvider.eventRequestSender(), ExecutorProvider.logRequestSender(), ExecutorProvider.configRequestSender()};
        for (RequestSender sender : senders) {
            TestRequest request = new TestRequest(http(backend.baseUrl() + "datareceiver/receive/v1/api", 3000));
            request.rawBody = events.toString().getBytes("UTF-8");
            sender.send(request);
            assertEquals("{\"status\":0}", String.valueOf(next()));
        }
        assertEquals(3, backend.batches.size());
        assertEquals(events.toString(), backend.batches.get(2).toString());
    }
}
