/*
 * Handles "message" bridge events by logging each one with AlipayLog.c and returning true for
 * every event.
 */
package app.events;

import com.alipay.ams.component.bridge.BridgeBus;
import com.alipay.plus.webview.kit.log.AlipayLog;

/**
 * Takes the page's "message" events on a component's bus.
 */
public class MessageEvent extends BridgeBus.EventHandler {
    @Override
    public String getEventName() {
        return "message";
    }

    @Override
    public boolean handleEvent(BridgeBus.BridgeEvent bridgeEvent) {
        AlipayLog.c("MessageEvent", "handleEvent: " + bridgeEvent);
        // Returns true whatever the event holds.
        return true;
    }
}
