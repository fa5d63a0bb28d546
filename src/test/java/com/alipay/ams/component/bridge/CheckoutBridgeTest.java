/*
 * Exercises the bridge between a checkout web page and native code under Robolectric.
 * CheckoutEventJSPlugin parses a page message, finds the BridgeBus registered for its instance id,
 * binds the calling WebView to that bus and hands the event to its registered handlers on a task
 * thread. In the other direction, BridgeBus.sendMessage turns an event into a JSON message and
 * evaluates it in the bound WebView on the main looper. Both directions write records under the
 * EventTracker log tag, except for debug-level messages, and destroying the plugin tears the bus
 * down.
 */
package com.alipay.ams.component.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import com.alipay.plus.webview.base.jsapi.JSPluginContext;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class CheckoutBridgeTest {
    /**
     * An info-level page-to-native message for instance inst-1 whose context carries the onReady
     * event and the data {"h":1}; tests derive broken variants from it with String.replace.
     */
    private static final String MSG = "{\"name\":\"APP_TO_SDK\",\"mode\":\"Component\",\"instanceId\":\"inst-1\","
            + "\"level\":\"info\",\"context\":{\"available\":true,\"event\":\"onReady\",\"data\":{\"h\":1}}}";

    private BridgeBus bus;
    private CheckoutEventJSPlugin plugin;
    private WebView webView;

    /**
     * Records what the bus hands it; accept decides whether handleEvent claims the event, and a
     * claimed event is not offered to later handlers.
     */
    static class Handler extends BridgeBus.EventHandler {
        final boolean accept;
        final CountDownLatch handled = new CountDownLatch(1);
        /**
         * Volatile because handleEvent may run on the bus's task thread while the test thread
         * reads these fields after the latch.
         */
        volatile BridgeBus.BridgeEvent event;
        volatile String thread;
        /**
         * Counts onDestroy calls so teardown can be checked to reach each handler exactly once.
         */
        int destroyed;

        Handler(boolean accept) {
            this.accept = accept;
        }

        public String getEventName() {
            return "onReady";
        }

        public boolean handleEvent(BridgeBus.BridgeEvent bridgeEvent) {
            event = bridgeEvent;
            thread = Thread.currentThread().getName();
            handled.countDown();
            return accept;
        }

        public void onDestroy() {
            destroyed++;
        }
    }

    @Before
    public void setUp() {
        // The instance id matches the one in MSG, so page messages built from it reach this bus.
        bus = new BridgeBus("inst-1");
        plugin = new CheckoutEventJSPlugin(bus);
        webView = new WebView(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        // Destroying the plugin drops the bus from the static lookup by instance id, so later
        // tests do not find this bus registered.
        plugin.destroy();
    }

    /** The EventTracker record naming the event, or null. */
    static JSONObject record(String event, String text) throws Exception {
        // Every EventTracker log message is parsed as JSON, so a non-JSON message under that tag
        // throws; an empty text matches any record of the event.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("EventTracker")) {
            JSONObject json = new JSONObject(item.msg);
            if (json.getString("event").equals(event) && item.msg.contains(text)) {
                return json;
            }
        }
        return null;
    }

    private List<JSONObject> send(WebView view, String message) throws Exception {
        // A fresh JSPluginContext per call keeps the returned responses limited to this message's
        // answers.
        JSPluginContext context = new JSPluginContext(view);
        plugin.checkoutToSdkMessage(context, message);
        return context.getResponses();
    }

    @Test
    public void pageMessageReachesHandlerOnTaskThread() throws Exception {
        Handler handler = new Handler(true);
        bus.registerEvent(handler);

        List<JSONObject> responses = send(webView, MSG);

        assertEquals(1, responses.size());
        assertSame(JSPluginContext.SUCCESS, responses.get(0));
        // The plugin answers SUCCESS before the handler has run; the handler runs later on the
        // thread named SolarEngineTask, so the test waits up to five seconds on the latch.
        assertTrue(handler.handled.await(5, TimeUnit.SECONDS));
        assertEquals("{\"h\":1}", handler.event.getData().toString());
        assertEquals("SolarEngineTask", handler.thread);
        assertSame(webView, bus.getWebView());
        assertNotNull(record("sdk_event_receiveMessageFromWeb", "onReady"));
    }

    @Test
    public void dispatchStopsAtFirstAcceptingHandler() throws Exception {
        Handler declines = new Handler(false);
        Handler accepts = new Handler(true);
        Handler last = new Handler(true);
        bus.registerEvent(declines);
        bus.registerEvent(accepts);
        bus.registerEvent(last);

        // notifyEvent offers the event in registration order: declines returns false so accepts is
        // tried, and once accepts returns true the last handler is never called.
        assertTrue(bus.notifyEvent("onReady", BridgeBus.BridgeEvent.fromJson(MSG)));
        assertNotNull(declines.event);
        assertNotNull(accepts.event);
        assertNull(last.event);
    }

    @Test
    public void invalidPageMessagesAreAnsweredOrDropped() throws Exception {
        WebView other = new WebView(RuntimeEnvironment.getApplication());
        // A name other than APP_TO_SDK is rejected with INVALID_PARAM, yet the bus still takes the
        // new WebView, as the next assertion shows.
        assertEquals(List.of(JSPluginContext.INVALID_PARAM), send(other, MSG.replace("APP_TO_SDK", "OTHER")));
        assertSame("a rejected name still rebinds the WebView", other, bus.getWebView());

        // An instance id with no registered bus is rejected and written as an error record.
        assertEquals(List.of(JSPluginContext.INVALID_PARAM), send(webView, MSG.replace("inst-1", "inst-9")));
        assertNotNull(record("sdk_error_receive_message_from_web", "bus is null"));

        String noContext = "{\"name\":\"APP_TO_SDK\",\"mode\":\"Component\",\"instanceId\":\"inst-1\"}";
        // A message without a context object is also rejected with INVALID_PARAM.
        assertEquals(List.of(JSPluginContext.INVALID_PARAM), send(webView, noContext));
        // Text that is not JSON at all gives UNKNOWN_ERROR rather than INVALID_PARAM.
        assertEquals(List.of(JSPluginContext.UNKNOWN_ERROR), send(webView, "not json"));

        // Clearing the log first means the null lookup below proves a debug-level message is
        // accepted without being recorded.
        ShadowLog.clear();
        assertEquals(List.of(JSPluginContext.SUCCESS), send(webView, MSG.replace("\"info\"", "\"debug\"")));
        assertNull(record("sdk_event_receiveMessageFromWeb", ""));
    }

    @Test
    public void nativeMessageIsEvaluatedInPage() throws Exception {
        bus.setWebView(webView);

        assertTrue(bus.sendInfoMessage("onPay", "{\"k\":\"v\"}"));
        // sendInfoMessage returns before the script runs; idling the main looper executes the
        // posted evaluation.
        shadowOf(Looper.getMainLooper()).idle();

        String json = "{\"name\":\"SDK_TO_APP\",\"mode\":\"Component\",\"instanceId\":\"inst-1\",\"level\":\"info\","
                + "\"context\":{\"available\":true,\"event\":\"onPay\",\"data\":{\"k\":\"v\"}}}";
        // The JSON is quoted as a JavaScript string, and the call is guarded so a page without
        // sdkToCheckoutMessage does nothing.
        assertEquals("window.sdkToCheckoutMessage && window.sdkToCheckoutMessage(" + JSONObject.quote(json) + ")",
                shadowOf(webView).getLastEvaluatedJavascript());
        assertNotNull(record("sdk_event_sendMessageToWeb", "onPay"));

        // Debug level still sends and returns true but writes no sendMessageToWeb record.
        assertTrue(bus.sendMessage("onDebug", "{}", BridgeBus.Level.DEBUG));
        assertNull(record("sdk_event_sendMessageToWeb", "onDebug"));

        // A bus that never had a WebView set cannot send and returns false.
        assertFalse(new BridgeBus("inst-2").sendInfoMessage("onPay", "{}"));
    }

    @Test
    public void destroyTearsDownBus() {
        Handler handler = new Handler(true);
        bus.registerEvent(handler);
        bus.setWebView(webView);

        plugin.destroy();

        assertEquals(1, handler.destroyed);
        // After destroy the instance id no longer resolves, the WebView is released and sends
        // return false.
        assertNull(CheckoutEventJSPlugin.getBridgeBus("inst-1"));
        assertNull(bus.getWebView());
        assertFalse(bus.sendInfoMessage("onPay", "{}"));
    }
}
