package bridge;

import android.os.Handler;
import android.os.Looper;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;

import callback.JsCallback;

/**
 * Calls global functions of the page shown in a WebView.
 */
public class JsBridge {
    public static final JsBridge instance = new JsBridge();

    public static JsBridge getInstance() {
        return instance;
    }

    /**
     * Calls the page's global function {@code handler} with {@code data} as one string argument.
     * Its result reaches {@code cb} as a JSON object when it is one.
     */
    public void callHandler(final WebView webView, String handler, String data, final JsCallback cb) {
        final String script = "(function(){var f=window[" + JSONObject.quote(handler) + "];"
                + "return typeof f==='function'?f(" + JSONObject.quote(data) + "):null;})()";
        final ValueCallback<String> callback = cb == null ? null : new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                JSONObject result;
                try {
                    result = new JSONObject(value);
                } catch (JSONException | NullPointerException e) {
                    cb.onResult(false, new JSONObject());
                    return;
                }
                cb.onResult(true, result);
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            webView.evaluateJavascript(script, callback);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    webView.evaluateJavascript(script, callback);
                }
            });
        }
    }
}
