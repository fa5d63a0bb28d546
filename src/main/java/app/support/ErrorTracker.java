package app.support;

import com.alipay.ams.component.tracking.EventTracker;
import com.alipay.plus.webview.kit.log.AlipayLog;

import app.options.RequestContext;

/**
 * Records an error of the checkout component as an ERROR event named by its code.
 */
public abstract class ErrorTracker {
    public static void report(RequestContext context, String code, String msg, Object extra) {
        EventTracker event = EventTracker.event(code).setLevel(AlipayLog.c_2.ERROR).addParam("errorMessage", msg);
        if (context != null) {
            event.addParam("product", context.getProduct());
        }
        if (extra != null) {
            event.addParam("extra", extra);
        }
        event.report();
    }
}
