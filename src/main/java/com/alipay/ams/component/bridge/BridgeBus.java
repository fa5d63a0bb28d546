/*
 * Routes JSON events between native handlers and a WebView page. Incoming events go through
 * notifyEvent to handlers grouped by name in eventsByName. Outgoing events are serialised by
 * sendBridgeEvent and passed to JsBridgeCaller.sendToWeb as "sdkToCheckoutMessage". An outgoing
 * event can instead be parked per name in triggerMap until that name's PendingTrigger is marked
 * triggered. A WebView must be set before anything is sent. destroy notifies every handler,
 * empties the handler map and drops the WebView.
 */
package com.alipay.ams.component.bridge;

import android.text.TextUtils;
import android.webkit.WebView;

import com.alipay.ams.component.tracking.EventTracker;
import com.alipay.plus.webview.kit.log.AlipayLog;

import logging.AppLogger;
import jsbridge.JsBridgeCaller;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class BridgeBus {
    /**
     * Maps each event name to its handlers in registration order; notifyEvent also inserts an
     * empty list for any unknown name it receives, so incoming traffic can grow the map.
     */
    public Map eventsByName = new ConcurrentHashMap<String, List<EventHandler>>();
    public WebView webView;
    public String instanceId;
    /**
     * Incremented by every constructor call across all instances and never decremented, so busName
     * gives each bus its own log tag, e.g. the third bus built is "BridgeBus3".
     */
    public static int busCount = 0;
    public String busName;
    /**
     * Per event name, the parked outgoing event and whether the name has been triggered; only read
     * or written when sendBridgeEvent is called with needTrigger true.
     */
    public Map<String, PendingTrigger> triggerMap = new HashMap<String, PendingTrigger>();

    public BridgeBus(String instanceId) {
        this.instanceId = instanceId;
        busCount++;
        busName = "BridgeBus" + busCount;
    }

    /**
     * Returns the live list, not a copy, so edits to it change dispatch; returns null when the
     * name was never registered or notified, or after destroy.
     */
    public List getEventList(String eventName) {
        if (eventsByName.containsKey(eventName)) {
            return (List)eventsByName.get(eventName);
        } else {
            return null;
        }
    }

    /**
     * Handlers get onDestroy before the map is cleared. An exception from any handler is logged
     * and ends the method early, leaving the map and the WebView in place.
     */
    public void destroy() {
        try {
            Iterator handlerLists = eventsByName.values().iterator();
            while (handlerLists.hasNext()) {
                for (EventHandler eventHandler : (List<EventHandler>) handlerLists.next()) {
                    if (eventHandler != null) {
                        eventHandler.onDestroy();
                    }
                }
            }

            eventsByName.clear();
            setWebView(null);
        } catch (Throwable throwable) {
            AppLogger.error(busName + "#destroy#exception ", throwable);
        }

    }

    public void setWebView(WebView webView) {
        this.webView = webView;
    }

    public void registerEvent(EventHandler eventHandler) {
        addEvent(eventHandler, false);
    }

    /**
     * With forceNew, the name's list is replaced by a fresh one and earlier handlers for that name
     * are dropped; otherwise the handler joins the existing list, and the contains check (by
     * equals) stops duplicates. Example: registering A then B for "pay" dispatches to A first; a
     * later addEvent(C, true) leaves only C.
     */
    public void addEvent(EventHandler eventHandler, boolean forceNew) {
        if (eventHandler != null) {
            // Gives the handler a back reference so its code can reach this bus through
            // getBridgeBus.
            eventHandler.setBridgeBus(this);
        }

        if (forceNew || !eventsByName.containsKey(eventHandler.getEventName())) {
            eventsByName.put(eventHandler.getEventName(), new ArrayList());
        }

        List eventList = (List)eventsByName.get(eventHandler.getEventName());
        if (!eventList.contains(eventHandler)) {
            eventList.add(eventHandler);
        }

    }

    /**
     * Returns true as soon as one handler accepts the event. Returns false for an empty name, for
     * a name with no handlers, or when every handler declines.
     */
    public boolean notifyEvent(String eventName, BridgeEvent bridgeEvent) {
        AlipayLog.g(busName, "notifyEvent: eventName " + eventName);
        if (TextUtils.isEmpty(eventName)) {
            AlipayLog.h(busName, "notifyEvent: eventName is null ");
            AppLogger.warn("BridgeBus.notifyEvent", "eventName is null");
            return false;
        } else if (eventsByName != null) {
            if (!eventsByName.containsKey(eventName)) {
                // An unknown name gets an empty list, so the loop finds nothing and false is
                // returned; afterwards getEventList reports an empty list for that name instead of
                // null.
                eventsByName.put(eventName, new ArrayList());
            }

            List<EventHandler> eventList = (List<EventHandler>)eventsByName.get(eventName);
            // the first handler that accepts the event stops the dispatch
            for (EventHandler eventHandler : eventList) {
                if (eventHandler.handleEvent(bridgeEvent)) {
                    return true;
                }
            }
            return false;
        } else {
            AppLogger.warn("BridgeBus.notifyEvent", String.format("notifyEvent error, eventName=%s , bridgeEvent =%s ", eventName, bridgeEvent));
            return false;
        }
    }

    public boolean sendInfoMessage(String eventName, String params) {
        return sendBridgeEvent(false, BridgeEvent.create(eventName, params, Level.INFO));
    }

    public boolean sendMessage(String eventName, String params, Level level) {
        return sendBridgeEvent(false, BridgeEvent.create(eventName, params, level));
    }

    /**
     * With needTrigger false, the event is sent at once. With needTrigger true, the first event
     * for a name is parked and false is returned. A later call sends only if the name is
     * triggered, and it sends a parked event in place of the new one. Otherwise the new event
     * overwrites the parked one, so only the newest waits.
     */
    public final boolean sendBridgeEvent(boolean needTrigger, BridgeEvent bridgeEvent) {
        AlipayLog.a(busName, "sendBridgeEvent: " + bridgeEvent.getEventName());
        // This is checked before the trigger logic, so with no WebView nothing is parked either.
        if (webView == null) {
            AlipayLog.b(busName, "sendEvent: WebView is null");
            return false;
        }

        // Every sent or parked event is stamped with this bus's id, overwriting any id the caller
        // set.
        bridgeEvent.instanceId = getInstanceId();
        if (needTrigger) {
            // events are held back until their name has been triggered
            String eventName = bridgeEvent.getEventName();
            if (!triggerMap.containsKey(eventName)) {
                PendingTrigger pendingTrigger = new PendingTrigger();
                pendingTrigger.setEvent(bridgeEvent);
                pendingTrigger.setTriggered(false);
                triggerMap.put(eventName, pendingTrigger);
                return false;
            } else {
                PendingTrigger pendingTrigger = triggerMap.get(eventName);
                if (pendingTrigger != null && pendingTrigger.isTriggered()) {
                    BridgeEvent heldEvent = pendingTrigger.getEvent();
                    if (heldEvent != null) {
                        pendingTrigger.setEvent(null);
                        // The recursive call takes the immediate branch, so it goes only one level
                        // deep.
                        return sendBridgeEvent(false, heldEvent);
                    } else {
                        return sendBridgeEvent(false, bridgeEvent);
                    }
                } else {
                    pendingTrigger.setEvent(bridgeEvent);
                    AlipayLog.h(busName, "triggerEventName: not triggered" + " eventName " + eventName);
                    return false;
                }
            }
        } else {
            String result = bridgeEvent.toJSONObject().toString();
            // DEBUG events are still sent to the page but are not reported to EventTracker.
            if (bridgeEvent.shouldReport()) {
                EventTracker.event("sdk_event_sendMessageToWeb").addParam("eventName", bridgeEvent.getEventName()).addParam("param", result).report();
            }

            return JsBridgeCaller.sendToWeb(webView, "sdkToCheckoutMessage", result, null);
        }
    }

    public String getInstanceId() {
        return instanceId;
    }

    public WebView getWebView() {
        return webView;
    }

    public static class PendingTrigger {
        private boolean triggered;
        private BridgeEvent event;

        public PendingTrigger() {
            this.triggered = false;
        }

        public BridgeEvent getEvent() {
            return this.event;
        }

        public void setEvent(BridgeEvent event) {
            this.event = event;
        }

        public boolean isTriggered() {
            return this.triggered;
        }

        public void setTriggered(boolean triggered) {
            this.triggered = triggered;
        }
    }

    /**
     * A subclass serves one event name and returns true from handleEvent to consume an event, so
     * later handlers in the same list never see it. onDestroy is an empty hook that
     * BridgeBus.destroy calls.
     */
    public abstract static class EventHandler {
        private BridgeBus bridgeBus;

        public EventHandler() {
        }

        public BridgeBus getBridgeBus() {
            return this.bridgeBus;
        }

        public void setBridgeBus(BridgeBus bridgeBus) {
            this.bridgeBus = bridgeBus;
        }

        public abstract String getEventName();

        public abstract boolean handleEvent(BridgeEvent bridgeEvent);

        public void onDestroy() {
        }
    }

    /**
     * toString yields the lower-case value, so serialising an event writes "debug", "info" or
     * "error", and fromJson maps these back.
     */
    public enum Level {
        DEBUG("debug"),
        INFO("info"),
        ERROR("error");

        public final String value;

        Level(String value) {
            this.value = value;
        }

        public String toString() {
            return this.value;
        }
    }

    /**
     * For outgoing events, create sets name "SDK_TO_APP" and mode "Component"; the plugin accepts
     * incoming events only with name "APP_TO_SDK". The event name and payload live in context.
     * getData returns an empty object only when context is missing, and returns null when context
     * has no data.
     */
    public static class BridgeEvent {
        public String name;
        public String mode;
        public BridgeContext context;
        public String instanceId;
        public Level level = Level.INFO;

        public BridgeEvent() {
        }

        public JSONObject getData() {
            return this.context != null ? this.context.data : new JSONObject();
        }

        public String getEventName() {
            return this.context != null ? this.context.event : null;
        }

        public boolean shouldReport() {
            return this.level != Level.DEBUG;
        }

        /**
         * A null level falls back to INFO. params is parsed by BridgeContext, so malformed JSON
         * becomes an empty data object and an empty string leaves data null.
         */
        public static BridgeEvent create(String eventName, String params, Level level) {
            BridgeEvent event = new BridgeEvent();
            event.name = "SDK_TO_APP";
            event.mode = "Component";
            event.level = level != null ? level : Level.INFO;
            event.context = new BridgeContext(eventName, params);
            return event;
        }

        /**
         * A JSONException is logged, and the fields put so far are returned as a possibly partial
         * object instead of throwing.
         */
        public JSONObject toJSONObject() {
            JSONObject object = new JSONObject();

            try {
                object.put("name", this.name);
                object.put("mode", this.mode);
                object.put("instanceId", this.instanceId);
                object.put("level", this.level);
                if (this.context != null) {
                    object.put("context", this.context.toJSONObject());
                }
            } catch (JSONException e) {
                AppLogger.error("BridgeBus$BridgeEvent.toJSONObject", e);
                e.printStackTrace();
            }

            return object;
        }

        /**
         * Throws only when the text is not a JSON object. Missing strings become "" through
         * optString, and an unknown or missing level reads as INFO (e.g. "warn" gives INFO).
         * Without a context object the event name stays null, and the plugin rejects such events.
         */
        public static BridgeEvent fromJson(String json) throws JSONException {
            JSONObject obj = new JSONObject(json);
            BridgeEvent event = new BridgeEvent();
            event.name = obj.optString("name");
            event.mode = obj.optString("mode");
            event.instanceId = obj.optString("instanceId");
            String levelStr = obj.optString("level", "info");
            switch (levelStr) {
                case "debug":
                    event.level = Level.DEBUG;
                    break;
                case "error":
                    event.level = Level.ERROR;
                    break;
                case "info":
                default:
                    event.level = Level.INFO;
                    break;
            }

            JSONObject contextObj = obj.optJSONObject("context");
            if (contextObj != null) {
                event.context = BridgeContext.fromJson(contextObj);
            }

            return event;
        }

        public String toString() {
            return "BridgeEvent{" + "name='" + this.name + '\'' + ", mode='" + this.mode + '\'' + ", context=" + this.context + '}';
        }
    }

    public static class BridgeContext {
        public boolean available;
        public String event;
        public JSONObject data;

        /**
         * An empty data string leaves this.data null, and toJSONObject then omits the "data" key;
         * malformed JSON yields {} and is written as "data":{}.
         */
        public BridgeContext(String event, String data) {
            this.available = true;
            this.event = event;

            try {
                if (!TextUtils.isEmpty(data)) {
                    this.data = new JSONObject(data);
                }
            } catch (JSONException e) {
                this.data = new JSONObject();
            }

        }

        public BridgeContext() {
            this.available = true;
        }

        public JSONObject toJSONObject() {
            JSONObject object = new JSONObject();

            try {
                object.put("available", this.available);
                object.put("event", this.event);
                object.put("data", this.data);
            } catch (JSONException e) {
                e.printStackTrace();
                AppLogger.error("BridgeBus$EventContext.toJSONObject", e);
            }

            return object;
        }

        public static BridgeContext fromJson(JSONObject obj) {
            BridgeContext context = new BridgeContext();
            // Unlike the constructors, a missing "available" field reads as false here.
            context.available = obj.optBoolean("available");
            context.event = obj.optString("event");
            // optJSONObject gives null when data is absent or is not an object, so a string
            // payload is dropped.
            context.data = obj.optJSONObject("data");
            return context;
        }

        public String toString() {
            return "BridgeContext{available=" + this.available + ", event='" + this.event + '\'' + ", data=" + this.data + '}';
        }
    }
}
