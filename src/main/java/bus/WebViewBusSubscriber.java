/*
 * Subscriber bound weakly to a WebView that forwards each handled message to the page as JSON
 * under busPublish and turns the page's reply into a BusMessage for the activity subscriber.
 * handle itself never returns a reply, so dispatch gets null from it; replies arrive only through
 * onMessage.
 */
package bus;

import android.webkit.WebView;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

import bridge.JsBridge;
import callback.JsCallback;

public abstract class WebViewBusSubscriber extends BusSubscriber {
    public WeakReference<WebView> viewRef;

    public WebViewBusSubscriber(WebView webView) {
        this.viewRef = new WeakReference<>(webView);
    }

    @Override
    public BusMessage handle(final BusActivitySubscriber activitySubscriber, BusMessage message) {
        WebView webView = this.viewRef.get();
        // Once the WebView has been collected, the message is dropped and nothing is sent.
        if (webView == null) return null;
        // transfer message to h5 page
        JsBridge.getInstance().callHandler(webView, "busPublish", message.toJson().toString(), new JsCallback() {
            @Override
            public void onResult(boolean answered, JSONObject result) {
                // also transfer h5 callback to the java side
                final BusMessage msg = BusMessage.fromJson(result);
                // A reply without a readable actionName is dropped.
                if (msg != null) activitySubscriber.onMessage(msg);
            }
        });
        return null;
    }

    /**
     * False when either view is null or the reference has been cleared.
     */
    public boolean refersTo(WebView webView) {
        return viewRef != null && webView != null && webView.equals(viewRef.get());
    }
}
