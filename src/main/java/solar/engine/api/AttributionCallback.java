package solar.engine.api;

import org.json.JSONObject;

/**
 * Receives the attribution result, or the code of the failure.
 */
public interface AttributionCallback {
    void onAttribution(JSONObject attribution);

    void onFailure(int code);
}
