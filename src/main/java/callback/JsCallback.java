package callback;

import org.json.JSONObject;

/**
 * Answer of a page handler called through bridge.JsBridge.
 */
public interface JsCallback {
    /**
     * @param answered true when the page answered a JSON object
     * @param result   that object, or an empty one
     */
    void onResult(boolean answered, JSONObject result);
}
