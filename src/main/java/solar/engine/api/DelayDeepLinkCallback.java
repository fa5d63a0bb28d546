package solar.engine.api;

import org.json.JSONObject;

/**
 * Receives the deferred deep link, or the code of the failure.
 */
public interface DelayDeepLinkCallback {
    void onSuccess(JSONObject result);

    void onFailed(int code);
}
