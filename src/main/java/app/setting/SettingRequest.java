/*
 * Settings request built on SolarEngineRequest that supplies its own connection config, priority
 * and retry policy. The config is built on the first call from the timeouts in SettingManager's
 * current settings and then cached, as is the retry policy. Later setting changes therefore do not
 * reach an existing request.
 */
package app.setting;

import app.network.DefaultRetryPolicy;
import app.network.RetryPolicy;

import app.network.AppDeviceInfo;

import com.reyun.solar.engine.network.Request;
import com.reyun.solar.engine.network.Response;
import com.reyun.solar.engine.utils.SolarEngineUtils;

import app.tracking.SolarEngineRequest;

import org.json.JSONObject;

public class SettingRequest extends SolarEngineRequest {

    public AppDeviceInfo requestConfig;
    public RetryPolicy retryPolicy;

    public SettingRequest(JSONObject jsonObject, Response.ErrorListener errorListener, Response.Listener listener) {
        super(jsonObject, errorListener, listener);
    }

    @Override
    public AppDeviceInfo getRequestConfig() {
        // Timeouts are read in seconds and converted to milliseconds, and non-positive values fall
        // back; e.g. settingTimeout 0 gives 0 and then 60,000 ms. isSocketEnabled decides which of
        // the two configs is flagged for use.
        if (requestConfig == null) {
            int httpTimeout = SettingManager.getInstance().getInt("settingTimeout", 60) * 1000;
            AppDeviceInfo.ConnConfig httpTimeoutObj = SolarEngineUtils.getHttpConnConfig(1, httpTimeout > 0 ? httpTimeout : 60 * 1000);
            int tcpTimeout = SettingManager.getInstance().getInt("tcpTimeout", 30) * 1000;
            AppDeviceInfo.ConnConfig tcpTimeoutObj = SolarEngineUtils.getSocketConnConfig(1, tcpTimeout > 0 ? tcpTimeout : 30 * 1000);
            boolean useTcp = SolarEngineUtils.isSocketEnabled();
            requestConfig = new AppDeviceInfo.Builder()
                    .setConfig(httpTimeoutObj, !useTcp)
                    .setConfig(tcpTimeoutObj, useTcp)
                    .build();

        }
        return requestConfig;
    }

    @Override
    public Request.Priority getPriority() {
        return Request.Priority.NORMAL;
    }

    @Override
    public RetryPolicy getRetryPolicy() {
        if (retryPolicy == null) {
            // Built once and reused for every retry of this request.
            retryPolicy = new DefaultRetryPolicy(2500, 4, 1.0f);
        }
        return retryPolicy;
    }
}
