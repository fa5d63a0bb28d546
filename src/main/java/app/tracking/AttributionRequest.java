/*
 * Attribution request that carries the transport config chosen by AttributionManager and its own
 * retry policy.
 */
package app.tracking;

import app.network.DefaultRetryPolicy;
import app.network.RetryPolicy;

import app.network.AppDeviceInfo;

import com.reyun.solar.engine.network.Response;

import org.json.JSONObject;

public class AttributionRequest extends SolarEngineRequest {

    public AppDeviceInfo requestConfig;
    public RetryPolicy retryPolicy;

    public AttributionRequest(JSONObject jsonObject, Response.ErrorListener errorListener, Response.Listener listener) {
        super(jsonObject, errorListener, listener);
    }

    /**
     * Null until setRequestConfig is called; AttributionManager sets it before each send.
     */
    @Override
    public AppDeviceInfo getRequestConfig() {
        return requestConfig;
    }

    /**
     * The policy is built on the first call and the same instance is returned afterwards.
     */
    @Override
    public RetryPolicy getRetryPolicy() {
        if (retryPolicy == null) {
            retryPolicy = new DefaultRetryPolicy(2500, 0, 1.0F);
        }
        return retryPolicy;
    }

    public void setRequestConfig(AppDeviceInfo requestConfig) {
        this.requestConfig = requestConfig;
    }
}
