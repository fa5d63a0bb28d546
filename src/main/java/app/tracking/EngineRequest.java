/*
 * Configures the deeplink request. Its connection settings and retry policy are each built on the
 * first call to their getter and then cached on the request, so later calls return the same
 * object.
 */
package app.tracking;

import app.network.DefaultRetryPolicy;
import app.network.RetryPolicy;
import app.network.AppDeviceInfo;
import com.reyun.solar.engine.network.Response;
import com.reyun.solar.engine.utils.SolarEngineUtils;
import org.json.JSONObject;

/**
 * @hide
 */
public class EngineRequest extends SolarEngineRequest {

    public AppDeviceInfo requestConfig;
    public RetryPolicy retryPolicy;

    /**
     * @hide
     * @param payload
     * @param errorListener
     * @param responseListener
     */
    public EngineRequest(JSONObject payload, Response.ErrorListener errorListener, Response.Listener responseListener) {
        super(payload, errorListener, responseListener);
    }

    @Override
    public AppDeviceInfo getRequestConfig() {
        if (requestConfig == null) {
            requestConfig = new AppDeviceInfo.Builder().setConfig(SolarEngineUtils.getHttpConnConfig(6, 1000), true)
                    .build();
        }
        return requestConfig;
    }

    @Override
    public RetryPolicy getRetryPolicy() {
        if (retryPolicy == null) {
            retryPolicy = new DefaultRetryPolicy(1000, 1, 1F);
        }
        return retryPolicy;
    }
}
