/*
 * Keeps static registries that route bus messages by action name. subscribersByAction maps each
 * action to an insertion-ordered set of subscribers, globalSubscribers hears about failures and
 * unknown actions, and webViews lists the pages that are told about new subscriptions. register
 * fills the action map and may announce the actions to every live WebView through the JS bridge.
 * dispatch calls each subscriber of a message's action, unregisterWebView drops a page together
 * with its WebView subscribers, and clearAll empties all three.
 */
package bus;

import android.webkit.WebView;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import bridge.JsBridge;
import logging.Logger;
import monitor.BusMonitor;

/**
 * Broadcast manager
 */
public abstract class BusManager {

    /**
     * Held as Object but cast to GlobalBusSubscriber on use, so any other element fails with
     * ClassCastException once dispatch reaches it.
     */
    public static Set<Object> globalSubscribers = Collections.synchronizedSet(new LinkedHashSet<Object>());
    public static Map<String, Set<BusSubscriber>> subscribersByAction = new ConcurrentHashMap<>();
    /**
     * Null unless assigned; while null, publishing and WebView unregistering do nothing. Entries
     * whose WebView has been collected are skipped rather than removed.
     */
    public static List<WeakReference<WebView>> webViews;

    /**
     * Publishes a message to the subscribers of its action.
     *
     * @return the reply of the last subscriber that handled the message, may be null
     */
    public static synchronized BusMessage dispatch(BusActivitySubscriber activitySubscriber, BusMessage message) {
        final String actionName = message.getActionName();
        BusMessage resultMessage = null;

        // An action stays a key even after its set empties (unregisterWebView leaves keys in
        // place), so such a message returns null without the global fallback.
        if (subscribersByAction.containsKey(actionName)) {
            // Every call overwrites the result, null included, and a throwing call keeps the
            // previous one: if A returns m1 and B throws, m1 is returned.
            for (BusSubscriber subscriber : subscribersByAction.get(actionName)) {
                try {
                    resultMessage = subscriber.handle(activitySubscriber, message);
                } catch (Throwable thr) {
                    // Each global subscriber hears of the failure, in insertion order.
                    Iterator<Object> globalIt = globalSubscribers.iterator();
                    while (globalIt.hasNext()) {
                        ((GlobalBusSubscriber) globalIt.next()).onDispatchError(message, thr);
                    }
                    // After the global subscribers, a failing subscriber is reported and dispatch
                    // moves on to the next one.
                    BusMonitor.onDispatchError(message, thr);
                }
            }

        } else {
            boolean consumed = false;
            // Global subscribers are asked in order until one answers true.
            for (Object globalSubscriber : globalSubscribers) {
                if (!consumed) {
                    consumed = ((GlobalBusSubscriber) globalSubscriber).onUnhandledAction(message.getActionName());
                }
            }

            if (consumed) {
                // A global subscriber may have registered the action while being asked; only then
                // is the message dispatched again, and the reentrant class lock lets the nested
                // synchronized call run. If the action was consumed but is still unregistered,
                // null is returned and no missing subscriber is reported.
                if (subscribersByAction.containsKey(actionName)) {
                    resultMessage = dispatch(activitySubscriber, message);
                }

            } else {
                BusMonitor.onNoSubscriber(message);
            }
        }

        return resultMessage;
    }

    /**
     * Adding is idempotent per action, but publish announces all of the subscriber's actions
     * again, including ones it already had.
     */
    public static synchronized void register(BusSubscriber subscriber, boolean publish) {
        // register subscriber by actions
        for (String a : subscriber.actionNames()) {
            if (!subscribersByAction.containsKey(a)) {
                subscribersByAction.put(a, Collections.synchronizedSet(new LinkedHashSet<BusSubscriber>()));
            }
            Set<BusSubscriber> subscribers = subscribersByAction.get(a);
            if (!subscribers.contains(subscriber)) subscribers.add(subscriber);
        }

        if (!publish) return;

        if (webViews != null) {
            publishSubscriptions(subscriber.actionNames());
        }
    }

    /**
     * Not synchronized; sends {"actionNames":[...]} as one JSON string under the busSubscribe
     * handler to each WebView still reachable, with no reply callback.
     */
    public static void publishSubscriptions(String[] actions) {
        if (webViews == null) return;

        JSONObject arg = new JSONObject();
        try {
            arg.put("actionNames", new JSONArray(actions));
            String msg = arg.toString();
            for (WeakReference<WebView> wv : webViews) {
                WebView w = wv.get();
                if (w == null) continue;
                JsBridge.getInstance().callHandler(w, "busSubscribe", msg, null);
            }
        } catch (JSONException e) {
            Logger.logException("BusManager", e);
        }
    }

    /**
     * Only the first entry holding this WebView is handled: its WebViewBusSubscribers are removed
     * from every action set, then the entry itself is removed; emptied sets stay as keys.
     */
    public static synchronized void unregisterWebView(WebView webView) {
        if (webView == null) return;
        if (webViews == null) return;

        Iterator<WeakReference<WebView>> wvIt = webViews.iterator();
        while (wvIt.hasNext()) {
            if (webView.equals(wvIt.next().get())) {
                for (String action : subscribersByAction.keySet()) {
                    Set<BusSubscriber> subscribers = subscribersByAction.get(action);
                    if (subscribers == null) continue;
                    Iterator<BusSubscriber> sIt = subscribers.iterator();
                    while (sIt.hasNext()) {
                        BusSubscriber subscriber = sIt.next();
                        if (subscriber instanceof WebViewBusSubscriber) {
                            WebViewBusSubscriber wbs = (WebViewBusSubscriber) subscriber;
                            if (wbs.refersTo(webView)) {
                                sIt.remove();
                            }
                        }
                    }
                }
                wvIt.remove();
                break;
            }
        }
    }

    /**
     * The webViews list object is kept and only emptied, so later publishing still runs against
     * it.
     */
    public static synchronized void clearAll() {
        globalSubscribers.clear();
        subscribersByAction.clear();
        if (webViews != null) webViews.clear();
    }
}
