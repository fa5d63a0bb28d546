/*
 * Exercises the static BusManager. dispatch runs the subscribers registered for an action name in
 * registration order. Failures are logged under the BusMonitor tag and reported to global
 * subscribers. An action with no subscriber is offered to global subscribers, which may register
 * one on the spot. WebView subscribers are driven through evaluated JavaScript, and since all this
 * state is static, tearDown clears it after each test.
 */
package bus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.util.Log;
import android.webkit.WebView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class BusManagerTest {
    /**
     * Shared record of each subscriber and global callback, in the order they ran.
     */
    final List<String> calls = new ArrayList<>();

    /**
     * Builds a subscriber for one action that records its name, then either throws with its name
     * as the message or replies with its name as data.
     */
    BusSubscriber sub(final String name, final String action, final boolean fail) {
        return new BusSubscriber() {
            @Override
            public String[] actionNames() {
                return new String[]{action};
            }

            @Override
            public BusMessage handle(BusActivitySubscriber a, BusMessage m) {
                calls.add(name);
                if (fail) throw new IllegalStateException(name);
                return new BusMessage(action, name);
            }
        };
    }

    GlobalBusSubscriber global(final String name, final boolean answer) {
        return new GlobalBusSubscriber() {
            @Override
            public boolean onUnhandledAction(String actionName) {
                calls.add(name + "?" + actionName);
                // Registering inside onUnhandledAction lets dispatch find a subscriber when it
                // looks again.
                if (answer) BusManager.register(sub(name + "-sub", actionName, false), false);
                return answer;
            }

            @Override
            public void onDispatchError(BusMessage message, Throwable error) {
                calls.add(name + "!" + error.getMessage());
            }
        };
    }

    /**
     * True when a BusMonitor log entry has the given level and contains the text.
     */
    static boolean logged(int level, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("BusMonitor")) {
            if (item.type == level && item.msg.contains(text)) return true;
        }
        return false;
    }

    /**
     * A null activity is enough for subscribers that never touch it.
     */
    final BusActivitySubscriber activitySub = new BusActivitySubscriber(null) {
    };

    @After
    public void tearDown() {
        BusManager.clearAll();
        BusManager.webViews = null;
    }

    @Test
    public void dispatchRunsSubscribersInOrderAndSurvivesFailures() {
        BusManager.register(sub("s1", "a", false), false);
        BusManager.register(sub("s2", "a", true), false);
        BusManager.register(sub("s3", "a", false), false);

        // s2 throws in the middle; s3 still runs, and its reply, not s1's, is what dispatch
        // returns.
        BusMessage reply = BusManager.dispatch(activitySub, new BusMessage("a", "{\"k\":1}"));

        assertEquals("s3", reply.data);
        assertEquals(List.of("s1", "s2", "s3"), calls);
        assertTrue(logged(Log.ERROR, "a"));
        // An action with no subscriber and no global subscriber returns null and logs a warning.
        assertNull(BusManager.dispatch(activitySub, new BusMessage("none", null)));
        assertTrue(logged(Log.WARN, "none"));
    }

    @Test
    public void failureIsToldToEveryGlobalSubscriberFirst() {
        BusManager.globalSubscribers.add(global("g1", false));
        BusManager.globalSubscribers.add(global("g2", false));
        BusManager.register(sub("s1", "a", true), false);
        BusManager.register(sub("s2", "a", false), false);

        assertEquals("s2", BusManager.dispatch(activitySub, new BusMessage("a", null)).data);
        // The failure of s1 reaches g1 and then g2 before s2 runs, and each sees the exception's
        // message.
        assertEquals(List.of("s1", "g1!s1", "g2!s1", "s2"), calls);
        assertTrue(logged(Log.ERROR, "a"));
    }

    @Test
    public void unhandledActionIsOfferedToGlobalSubscribersUntilOneTakesIt() {
        BusManager.globalSubscribers.add(global("g1", false));
        BusManager.globalSubscribers.add(global("g2", true));
        BusManager.globalSubscribers.add(global("g3", true));

        // g1 declines, g2 accepts and registers g2-sub, which then handles the message; g3 is
        // never asked.
        assertEquals("g2-sub", BusManager.dispatch(activitySub, new BusMessage("x", null)).data);
        assertEquals(List.of("g1?x", "g2?x", "g2-sub"), calls);
        // Once a global subscriber takes the action, no warning is logged.
        assertFalse(logged(Log.WARN, "x"));
    }

    @Test
    public void noGlobalSubscriberTakesTheAction() {
        BusManager.globalSubscribers.add(global("g1", false));

        assertNull(BusManager.dispatch(activitySub, new BusMessage("x", null)));
        assertEquals(List.of("g1?x"), calls);
        assertTrue(logged(Log.WARN, "x"));
    }

    @Test
    public void webViewSubscribersTalkToThePage() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WebView webView = new WebView(activity);
        BusManager.webViews = new ArrayList<>(List.of(new WeakReference<>(webView)));
        final List<BusMessage> received = new ArrayList<>();
        BusActivitySubscriber receiver = new BusActivitySubscriber(activity) {
            @Override
            public void onMessage(BusMessage message) {
                received.add(message);
            }
        };
        WebViewBusSubscriber webSub = new WebViewBusSubscriber(webView) {
            @Override
            public String[] actionNames() {
                return new String[]{"a"};
            }
        };

        // Passing true also registers with the page: BusManager evaluates a busSubscribe call
        // carrying the action names as JSON, escaped inside a quoted string.
        BusManager.register(webSub, true);
        String script = shadowOf(webView).getLastEvaluatedJavascript();
        assertTrue(script, script.contains("busSubscribe") && script.contains("{\\\"actionNames\\\":[\\\"a\\\"]}"));

        // A WebView subscriber gives no immediate reply; the message goes to the page through a
        // busPublish script.
        assertNull(BusManager.dispatch(receiver, new BusMessage("a", "{\"k\":1}")));
        script = shadowOf(webView).getLastEvaluatedJavascript();
        assertTrue(script, script.contains("busPublish") && script.contains("\\\"actionName\\\":\\\"a\\\""));
        // The page answers through the evaluateJavascript callback; a JSON object becomes a
        // message for the receiver, with data written back as JSON text.
        shadowOf(webView).getLastEvaluatedJavascriptCallback().onReceiveValue("{\"actionName\":\"b\",\"data\":{\"x\":1}}");
        // A bare JSON string is not a message and is dropped, so only one message arrives.
        shadowOf(webView).getLastEvaluatedJavascriptCallback().onReceiveValue("\"text\"");
        assertEquals(1, received.size());
        assertEquals("b", received.get(0).actionName);
        assertEquals("{\"x\":1}", received.get(0).data);

        BusManager.unregisterWebView(webView);
        assertTrue(BusManager.webViews.isEmpty());
        // Unregistering drops the WebView's reference and its subscriptions, leaving an empty list
        // under a rather than removing the key.
        assertTrue(BusManager.subscribersByAction.get("a").isEmpty());
        BusManager.register(sub("s", "a", false), false);
        BusManager.globalSubscribers.add(global("g", false));
        BusManager.clearAll();
        assertTrue(BusManager.subscribersByAction.isEmpty() && BusManager.globalSubscribers.isEmpty());
    }
}
