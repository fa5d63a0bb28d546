/*
 * Receives messages from the web page through the JS plugin action checkoutToSdkMessage, validates
 * them, and hands each one to the BridgeBus registered for its instanceId. Buses are kept in a
 * static map shared by all plugin instances; the constructor and registerBus fill it. The page
 * gets SUCCESS once notifyEvent has been handed to TaskExecutor, without waiting for any handler's
 * result. destroy on any instance destroys every registered bus.
 */
package com.alipay.ams.component.bridge;

import android.text.TextUtils;

import com.alipay.ams.component.tracking.EventTracker;
import com.alipay.plus.webview.base.jsapi.JSPlugin;
import com.alipay.plus.webview.base.jsapi.JSPluginAction;
import com.alipay.plus.webview.base.jsapi.JSPluginContext;
import com.alipay.plus.webview.kit.log.AlipayLog;

import app.util.TaskExecutor;
import logging.AppLogger;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CheckoutEventJSPlugin implements JSPlugin {
    /**
     * Because the map is static, a bus registered by one plugin is visible to every other plugin
     * until some instance's destroy clears it; a later bus with the same instanceId replaces the
     * earlier one.
     */
    private static Map<String, BridgeBus> mBusMap = new ConcurrentHashMap<String, BridgeBus>();
    public static int sCreateCnt = 0;
    /**
     * sCreateCnt numbers plugin instances, so each tag is distinct, e.g. the second plugin logs as
     * "CheckoutEventJSPlugin2".
     */
    private String TAG = "CheckoutEventJSPlugin";

    public CheckoutEventJSPlugin(BridgeBus bridgeBus) {
        sCreateCnt++;
        TAG += sCreateCnt;
        registerBus(bridgeBus);
        // the latest bus is also kept under the empty key
        mBusMap.put("", bridgeBus);
    }

    public static BridgeBus getBridgeBus(String instanceId) {
        return mBusMap.get(instanceId);
    }

    public static void registerBus(BridgeBus bridgeBus) {
        mBusMap.put(bridgeBus.getInstanceId(), bridgeBus);
    }

    /**
     * Rejects, in this order: an event without a name or instanceId, an instanceId with no
     * registered bus, a name other than "APP_TO_SDK", and an id that differs from the bus's own
     * unless it is "autotest-instanceId". Each rejection is tracked and answered with
     * INVALID_PARAM. Anything thrown, including malformed JSON from fromJson, is answered with
     * UNKNOWN_ERROR.
     */
    @JSPluginAction
    public void checkoutToSdkMessage(final JSPluginContext jsPluginContext, String param) throws Exception {
        try {
            final BridgeBus.BridgeEvent bridgeEvent = BridgeBus.BridgeEvent.fromJson(param);
            if (bridgeEvent == null || TextUtils.isEmpty(bridgeEvent.getEventName()) || TextUtils.isEmpty(bridgeEvent.instanceId)) {
                EventTracker.event("sdk_error_receive_message_from_web").addParam("errorMessage", "invalid param ").report();
                jsPluginContext.sendJSONResponse(JSPluginContext.INVALID_PARAM);
                return;
            }

            if (bridgeEvent.shouldReport()) {
                EventTracker.event("sdk_event_receiveMessageFromWeb").addParam("eventName", bridgeEvent.getEventName()).addParam("param", bridgeEvent.getData().toString()).report();
            }

            if (TextUtils.isEmpty(bridgeEvent.instanceId)) {
                EventTracker.event("sdk_error_receive_message_from_web").addParam("errorMessage", "instanceId is null").report();
                return;
            }
            AlipayLog.g(TAG, "checkoutMessage: bridgeEvent " + bridgeEvent.getEventName() + " " + (System.currentTimeMillis()));

            final BridgeBus bridgeBus = mBusMap.get(bridgeEvent.instanceId);
            if (bridgeBus == null) {
                EventTracker.event("sdk_error_receive_message_from_web").addParam("errorMessage", "bus is null").report();
                jsPluginContext.sendJSONResponse(JSPluginContext.INVALID_PARAM);
                return;
            }

            // The bus is pointed at the WebView that delivered this message, so the bus's replies
            // go to the page that last wrote to it.
            if (bridgeBus.getWebView() == null || bridgeBus.getWebView() != jsPluginContext.getWebView()) {
                bridgeBus.setWebView(jsPluginContext.getWebView());
            }

            if (!TextUtils.equals("APP_TO_SDK", bridgeEvent.name)) {
                EventTracker.event("sdk_error_receive_message_from_web").addParam("errorMessage", "errorEventName " + bridgeEvent.name).report();
                jsPluginContext.sendJSONResponse(JSPluginContext.INVALID_PARAM);
                return;
            }
            if (!TextUtils.equals(bridgeBus.getInstanceId(), bridgeEvent.instanceId) && !TextUtils.equals(bridgeEvent.instanceId, "autotest-instanceId")) {
                EventTracker.event("sdk_error_receive_message_from_web").addParam("errorMessage", "not valid instanceId " + bridgeEvent.instanceId).report();
                jsPluginContext.sendJSONResponse(JSPluginContext.INVALID_PARAM);
                return;
            }

            // Exceptions from handlers are caught inside the task and logged, so they never reach
            // the page's response.
            TaskExecutor.execute(new Runnable() {
                public void run() {
                    try {
                        bridgeBus.notifyEvent(bridgeEvent.getEventName(), bridgeEvent);
                    } catch (Throwable e) {
                        AppLogger.error("CheckoutEventJSPlugin.notifyEvent exception", e);
                    }

                }
            });
            jsPluginContext.sendJSONResponse(JSPluginContext.SUCCESS);
        } catch (Throwable e) {
            AppLogger.error("CheckoutEventJSPlugin.checkoutToSdkMessage exception", e);
            jsPluginContext.sendJSONResponse(JSPluginContext.UNKNOWN_ERROR);
        }

    }

    /**
     * Destroys every bus in the shared map, not only those this instance created. A bus stored
     * under two keys has destroy called twice.
     */
    public void destroy() {
        AppLogger.debug(this.TAG, "destroy");
        if (mBusMap != null && !mBusMap.isEmpty()) {
            Iterator buses = mBusMap.values().iterator();
            while (buses.hasNext()) {
                BridgeBus currentBus = (BridgeBus)buses.next();
                if (currentBus != null) {
                    currentBus.destroy();
                }
            }

            mBusMap.clear();
        }

    }

}
