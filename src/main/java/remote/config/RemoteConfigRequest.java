/*
 * A SolarEngineRequest whose connection settings and retry policy are each built on first use and
 * then reused for later calls.
 */
package remote.config;

import com.reyun.solar.engine.network.Response;
import com.reyun.solar.engine.utils.SolarEngineUtils;

import org.json.JSONObject;

import app.network.AppDeviceInfo;
import app.network.DefaultRetryPolicy;
import app.network.RetryPolicy;
import app.setting.SettingManager;
import app.tracking.SolarEngineRequest;

/**
 * Remote config fetch, sent over HTTP to the remote config path (domain type 5).
 */
public class RemoteConfigRequest extends SolarEngineRequest {
    public AppDeviceInfo requestConfig;
    public RetryPolicy retryPolicy;

    public RemoteConfigRequest(JSONObject body, Response.ErrorListener errorListener, Response.Listener listener) {
        super(body, errorListener, listener);
    }

    @Override
    public AppDeviceInfo getRequestConfig() {
        if (requestConfig == null) {
            // settingTimeout is in seconds with a default of 60 and is turned into milliseconds; a
            // result of zero or less falls back to 60 000 ms, so 10 becomes 10 000 and 0 becomes
            // 60 000.
            int timeout = SettingManager.getInstance().getInt("settingTimeout", 60) * 1000;
            requestConfig = new AppDeviceInfo.Builder()
                    .setConfig(SolarEngineUtils.getHttpConnConfig(5, timeout > 0 ? timeout : 60 * 1000), true)
                    .build();
        }
        return requestConfig;
    }

    @Override
    public RetryPolicy getRetryPolicy() {
        if (retryPolicy == null) {
            // Created on the first call only; later calls return the same policy object.
            retryPolicy = new DefaultRetryPolicy(2500, 4, 1.0f);
        }
        return retryPolicy;
    }
}
