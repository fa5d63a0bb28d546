package jsbridge;

import android.os.Handler;
import android.os.Looper;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import org.json.JSONObject;

/**
 * Calls a named handler of the page in a WebView, on the main thread.
 */
public abstract class JsBridgeCaller {

    /**
     * True once the call is handed over; false for a null WebView or handler.
     */
    public static boolean sendToWeb(final WebView webView, String handler, String data, final ValueCallback<String> callback) {
        if (webView == null || handler == null) {
            return false;
        }
        final String script = "window." + handler + " && window." + handler + "(" + JSONObject.quote(data) + ")";
        if (Looper.myLooper() == Looper.getMainLooper()) {
            webView.evaluateJavascript(script, callback);
        } else {
            // a detached WebView never runs post(), so the main Looper's own Handler is used
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    webView.evaluateJavascript(script, callback);
                }
            });
        }
        return true;
    }
}
