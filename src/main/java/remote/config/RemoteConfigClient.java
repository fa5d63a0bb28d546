/*
 * Fetches remote configuration on a background thread and hands a value to the caller's callback,
 * falling back to locally stored values when the request fails or the response lacks data. A fetch
 * runs fetchAsync, then sendRequest, which stamps timing marks and builds the body, then
 * buildRequest, whose lambdas route the outcome to handleResponse or handleError. The WithDefault
 * methods follow the same path for callbacks that carry a default value. A usable response is
 * saved to SharedPreferences and applied to the config manager before the value is looked up. On
 * the normal paths reportResult runs before the callback gets its value and fills reportInfo from
 * the timing marks and errorMessage, so these instance fields are shared by every step of a fetch.
 */
package remote.config;

import android.os.SystemClock;

import app.data.SettingsRecord;

import app.remoteconfig.RemoteConfigDataUtils;
import app.remoteconfig.RemoteConfigUtils;

import app.text.StringUtils;

import app.util.JsonValidator;
import app.util.SdkLogger;

import app.network.NetworkResponse;
import app.network.RequestSender;

import app.network.ExecutorProvider;

import com.reyun.remote.config.info.RemoteConfigInfo;
import com.reyun.solar.engine.network.Request;
import com.reyun.solar.engine.network.VolleyError;
import com.reyun.solar.engine.utils.SharedPreferenceManager;

import remoteconfig.FetchAllCallback;
import remoteconfig.FetchCallback;
import remoteconfig.RemoteConfigReader;
import remoteconfig.RemoteConfigState;

import remoteconfig2.RemoteConfigManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class RemoteConfigClient {

    public RequestSender configClient;
    /**
     * state only feeds retryCount in fillReportInfo, where 0 stays 0 and any other value n is
     * reported as n - 1, so 3 becomes 2.
     */
    public volatile int state = 0;
    public SettingsRecord reportInfo;

    /**
     * Marks from SystemClock.elapsedRealtime in milliseconds; fillReportInfo treats a
     * bodyBuiltTime or responseTime of 0 as a mark not yet reached.
     */
    public  long requestStartTime = 0L;
    public  long bodyBuiltTime = 0L;
    public  long responseTime = 0L;
    public  long callbackTime = 0L;
    /**
     * Holds the message from the latest describeError call on this instance; fillReportInfo copies
     * it into every report it fills.
     */
    public  String errorMessage = "";

    /**
     * A single named worker thread. Each fetchAsync call queues one task and then shuts the
     * executor down, so that task still runs but a later fetchAsync on the same instance has its
     * execute rejected with RejectedExecutionException.
     */
    public final ExecutorService  executor = Executors.newSingleThreadExecutor(runnable -> new Thread(runnable, "SE_REMOTE_CONFIG_REPORT"));

   public void fetchAsync(String key, FetchCallback callback) {

       if (JsonValidator.isNotNull(executor)) {
           executor.execute(() -> fetchWithCallback(key, callback));
           executor.shutdown();
       }
   }

    public void fetchAsync(String key, Object defaultValue, FetchAllCallback callback) {

        if (JsonValidator.isNotNull(executor)) {
            executor.execute(() -> runSendWithDefault(key, defaultValue, callback));
            executor.shutdown();
        }
    }

    public final void fetchWithCallback(String key, FetchCallback callback) {

        sendRequest(key, callback);
    }
    public final void  runSendWithDefault(String key, Object defaultValue,FetchAllCallback callback) {

        sendRequestWithDefault(key, defaultValue, callback);
    }

    public final void sendRequest(String key, FetchCallback callback) {

        // Each call replaces reportInfo with a new record and restarts requestStartTime, so the
        // handlers and the report that follow read this request's record and marks.
        reportInfo = new SettingsRecord();
        requestStartTime = SystemClock.elapsedRealtime();
        JSONObject body = RemoteConfigDataUtils.buildRequestBody();

        SdkLogger.debug("RemoteConfigService","body:"+body);
        // The report's buildBodyDuration is the gap between these two marks, the body build
        // time.
        bodyBuiltTime = SystemClock.elapsedRealtime();

        // Must come before send, since configClient stays null until ensureClient assigns it.
        ensureClient();

        Map<String, String> headers = new HashMap<>();


        configClient.send(buildRequest(headers, body, callback, key));
    }

    public final void sendRequestWithDefault(String key, Object defaultValue,FetchAllCallback callback) {

        // Same steps as sendRequest, but the request built below carries defaultValue through to
        // the FetchAllCallback handlers.
        reportInfo = new SettingsRecord();
        requestStartTime = SystemClock.elapsedRealtime();
        JSONObject body = RemoteConfigDataUtils.buildRequestBody();

        SdkLogger.debug("RemoteConfigService","body:"+body);
        bodyBuiltTime = SystemClock.elapsedRealtime();

        ensureClient();

        Map<String, String> headers = new HashMap<>();


        configClient.send(buildRequestWithDefault(headers, body, callback, key,defaultValue));
    }


    /**
     * Thin adapters called from the request lambdas in the two build methods; they only reorder
     * arguments into the handler signatures.
     */
    public final void onSuccessCallback(FetchCallback callback, String key, JSONObject response, Request req) {

        handleResponse( response, callback, key,req);
    }

    public final void onErrorCallback(String key, FetchCallback callback, VolleyError volleyError, Request req) {

        handleError(volleyError, key, callback, req);
    }

    public final void  onSuccessWithDefault(FetchAllCallback callback, String key, Object defaultValue, JSONObject response, Request req) {

        handleResponseWithDefault( response, callback, key,defaultValue,req);
    }

    public final void  onErrorWithDefault(String key, FetchAllCallback callback, Object defaultValue, VolleyError volleyError, Request req) {

        handleErrorWithDefault(volleyError, key, callback, defaultValue, req);
    }

    public final void handleErrorWithDefault(VolleyError volleyError, final String key, FetchAllCallback callback,Object defaultValue, Request req) {

        try
        {
            // responseTime and the URL are recorded on failure too, so the report splits the
            // failed call's timing at the moment the error arrived.
            recordRequestUrl(req);

            String errorMessage = describeError(volleyError);

            RemoteConfigUtils.reportError(errorMessage, reportInfo.url, key);

            // A failed request still gives the callback a value, the stored one or defaultValue.
            useCachedValueOrDefault(callback, key,  defaultValue);

        }
        catch (Exception e) {
            // The exception is only logged, and the callback may not have been called.
            SdkLogger.errorWithThrowable("RemoteConfigService","RemoteConfig Exception",e);
        }
    }
    public final String describeError(VolleyError volleyError) {
        // Kept in the field so that fillReportInfo copies it into this fetch's report.
        errorMessage = volleyError.getMessage();

        String message = volleyError.getMessage();
        SdkLogger.error("RemoteConfigService", "RemoteConfig error: type = " + volleyError.getClass().getSimpleName() + " ,message = " + errorMessage + " ,responseCode = " + (volleyError.networkResponse == null ? "null" : Integer.valueOf(volleyError.networkResponse.statusCode)) + " ,response = " + (volleyError.networkResponse != null ? Arrays.toString(volleyError.networkResponse.data) : "null"));
        NetworkResponse networkResponse = volleyError.networkResponse;
        if (JsonValidator.isNotNull(networkResponse)) {
            // A null body becomes an empty string, decoded with the platform default charset.
            // Message timeout, status 500 and body oops give timeout,statusCode:500,data:oops; a
            // null message starts the text with null.
            String str = new String(networkResponse.data != null ? networkResponse.data : "".getBytes());
            message = message + ",statusCode:" + networkResponse.statusCode + ",data:" + str;
        }
        return message;
    }

    public final void handleResponseWithDefault(JSONObject response, FetchAllCallback callback,final String key, Object defaultValue,Request req) {

        try
        {
            recordRequestUrl(req);

            SdkLogger.debug("RemoteConfigService","RemoteConfig response = " + response.toString());

            JSONObject data = response.optJSONObject("data");

            // Without a data object or a non-empty _combination_id nothing is stored, and the
            // caller gets the stored value or defaultValue.
            if( JsonValidator.isNull(data)) {

                useCachedValueOrDefault(callback, key, defaultValue);
                return;
            }

            String combinationId = data.optString("_combination_id");

            if(JsonValidator.isEmpty(combinationId)){

                useCachedValueOrDefault(callback,key,defaultValue);
                return;
            }

            List<RemoteConfigInfo> list = RemoteConfigUtils.parseConfigInfos(data);

            JSONArray params = data.optJSONArray("params");

            // data is saved only when params is non-empty, so a response without params keeps the
            // earlier reciever_result, while combination_id is overwritten on every response that
            // reaches this point.
            if(JsonValidator.isNotNull(params) && params.length() > 0) {
                SharedPreferenceManager.getInstance().putString("reciever_result", data.toString());
            }

            SharedPreferenceManager.getInstance().putString("combination_id", combinationId);


            if(!list.isEmpty()) {
                saveToCache(list);
            }

            // Group ids come from the stored result, which may be this response or an earlier one,
            // not from list.
            String receiverResult = SharedPreferenceManager.getInstance().getString("reciever_result", "");

            if(JsonValidator.isNotEmpty(receiverResult)){

                // A malformed stored string throws JSONException here and the outer catch only
                // logs it, so the callback is not called; handleResponse instead clears
                // combination_id and goes on.
                JSONObject receiverObject = new JSONObject(receiverResult);
                List<RemoteConfigInfo> infoList = RemoteConfigUtils.parseConfigInfos(receiverObject);
                if(!infoList.isEmpty()) {
                    saveGroupIds(infoList);
                }
            }

            // With an empty key or a null callback the response is still stored, but nothing is
            // reported or delivered.
            if(JsonValidator.isNotEmpty(key)){

                if(JsonValidator.isNotNull(callback)){

                    // The reserved key se_param_key_fetch_all returns all values through the
                    // reader instead of one entry from list.
                    if(key.equals("se_param_key_fetch_all")){

                        Object allValues = RemoteConfigReader.getInstance().getAllValues(defaultValue);
                        reportResult(key, allValues);
                        callback.onResult(allValues);

                    } else {

                        handleInfoListWithDefault(key, defaultValue, callback, list);
                    }

                }


            }

        }catch (Exception e){
            SdkLogger.errorWithThrowable("RemoteConfigService","RemoteConfig onResponse Exception: ", e);
        }
    }

    public final void saveToCache(List<RemoteConfigInfo> list) {
        RemoteConfigManager.getInstance().applyRemoteConfigs(list);
    }

    public final void useCachedValueOrDefault(FetchAllCallback callback, final String key,final Object defaultValue){

        // Without a callback or a key, nothing is reported or delivered.
        if(JsonValidator.isNull(callback) || JsonValidator.isEmpty(key)) return;


        Object value;
        if(key.equals("se_param_key_fetch_all")){
            // For the fetch-all key a read failure is logged and the callback receives null.
            try {
                value = RemoteConfigReader.getInstance().getAllValuesAndReport();
            } catch (Exception e) {
                SdkLogger.errorWithThrowable("RemoteConfigService","setCallBack exception:",e);
                value = null;
            }
        } else {

            value = RemoteConfigReader.getInstance().getValueOrDefault(key, defaultValue);

        }


        reportResult(key, value);

        callback.onResult(value);


    }

    /**
     * The first entry whose name equals key decides the value. No match, or a null value from that
     * entry, falls back to the stored value or default.
     */
    public final void handleInfoListWithDefault(String key, Object defaultValue, FetchAllCallback callback,List<RemoteConfigInfo> list) {

        try {
            // An empty list skips the scan and goes straight to the stored value or default.
            if (!list.isEmpty()) {

                Object value = null;
                for (RemoteConfigInfo info : list) {
                    if (JsonValidator.isNotNull(info) && info.name.equals(key)) {
                        value = RemoteConfigReader.getInstance().getValueFromInfoOrDefault(info, defaultValue);
                        if (JsonValidator.isNotNull(value)) {
                            reportResult(key, value);

                            if (JsonValidator.isNotNull(callback)) {
                                callback.onResult(value);

                            }
                        }
                        break;
                    }
                }
                if (JsonValidator.isNull(value)) {
                    Object cachedValue = RemoteConfigReader.getInstance().getValueOrDefault(key, defaultValue);

                    reportResult(key, cachedValue);

                    if (JsonValidator.isNotNull(callback)) {

                        callback.onResult(cachedValue);

                    }
                }
            } else {

                Object value = RemoteConfigReader.getInstance().getValueOrDefault(key, defaultValue);

                reportResult(key, value);

                if (JsonValidator.isNotNull(callback)) {
                    callback.onResult(value);
                }
            }

        } catch (Exception e) {
            // Any exception from the lookup or from callback.onResult ends here; the callback then
            // receives defaultValue and no report is sent.
            SdkLogger.error("RemoteConfigService",e.toString());
            if(JsonValidator.isNotNull(callback)) {
                callback.onResult(defaultValue);
            }
        }

    }

    /**
     * Mirrors handleResponseWithDefault without a default value. Unlike it, the lookup still runs
     * when key is empty or callback is null, and a JSONException from the stored result is caught
     * inside.
     */
    public final void handleResponse(JSONObject response, FetchCallback callback,final String key,Request req) {

        try
        {

            recordRequestUrl(req);

            SdkLogger.debug("RemoteConfigService","RemoteConfig response = " + response);

            JSONObject data = response.optJSONObject("data");

            if( JsonValidator.isNull(data)) {

                // The stored value is delivered first and the cause is logged afterwards.
                useCachedValue(callback, key);
                SdkLogger.error("RemoteConfigService","data object is null");
                return;
            }

            String combinationId = data.optString("_combination_id");

            if(JsonValidator.isEmpty(combinationId)){

                useCachedValue(callback,key);
                SdkLogger.error("RemoteConfigService","combinationid is empty");
                return;
            }

            List<RemoteConfigInfo> list = RemoteConfigUtils.parseConfigInfos(data);

            // params字段非空时，将data整个保存到 reciever_result，再保存 combination_id

            JSONArray params = data.optJSONArray("params");

            if(JsonValidator.isNotNull(params) && params.length() > 0) {

                SharedPreferenceManager.getInstance().putString("reciever_result", data.toString());
            }

            SharedPreferenceManager.getInstance().putString("combination_id", combinationId);


            if(!list.isEmpty()) {
                saveToCache(list);
            }



            // 读取 reciever_result，保存其中的 group id 列表

            String receiverResult = SharedPreferenceManager.getInstance().getString("reciever_result", "");

            if(JsonValidator.isNotEmpty(receiverResult)){

                try {

                    // After a parse failure here the lookup below still runs on the freshly parsed
                    // list.
                    JSONObject receiverObject = new JSONObject(receiverResult);
                    List<RemoteConfigInfo> infoList = RemoteConfigUtils.parseConfigInfos(receiverObject);
                    if(!infoList.isEmpty()) {
                        saveGroupIds(infoList);
                    }

                } catch (JSONException e) {

                    // 解析失败时清除 combination_id
                    SharedPreferenceManager.getInstance().remove("combination_id");

                    SdkLogger.errorWithThrowable("RemoteConfigService", "RemoteConfig receiverResult exception: ", e);
                }
            }



            // 在列表中查找 key 对应的值

            handleInfoList(key, callback, list);

        }
        catch (Exception e)
        {
            SdkLogger.errorWithThrowable("RemoteConfigService","RemoteConfig Exception: ", e);
        }

    }
    /**
     * Returns without a report when callback is null or key is empty; otherwise the reader's
     * stored value is reported and delivered.
     */
    public final void useCachedValue(FetchCallback callback, final String key){

        if(JsonValidator.isNull(callback) || JsonValidator.isEmpty(key)) return;

        Object value = RemoteConfigReader.getInstance().getValue( key);
        reportResult(key, value);
        callback.onResult(value);

    }

    /**
     * Entries whose from is 1 go to group_id_list and entries whose from is 2 go to
     * experiments_group_id_list. Other values are ignored. Duplicates are dropped in first-seen
     * order, and the result is joined with commas.
     */
    public final void saveGroupIds(List<RemoteConfigInfo> list) {

        // Entries (from 1, a), (1, b), (2, x), (1, a) store group_id_list a,b and
        // experiments_group_id_list x. A list with no entry of from 1 stores an empty
        // group_id_list, replacing older ids.
        ArrayList<String> groupIdList = new ArrayList<>();
        ArrayList<String> experimentGroupIdList = new ArrayList<>();

        for (RemoteConfigInfo info : list) {
            if(JsonValidator.isNotNull(info)) {

                switch (info.from) {
                    case 1:

                        if(!groupIdList.contains(info.entityId)) {
                            groupIdList.add(info.entityId);
                        }

                        break;

                    case 2:

                        if(!experimentGroupIdList.contains(info.entityId)) {
                            experimentGroupIdList.add(info.entityId);
                        }

                        break;
                }
            }
        }



        if(!groupIdList.isEmpty()) {
            List<String> groupIds = RemoteConfigUtils.deduplicate(groupIdList);
            if(JsonValidator.isNotNull(groupIds) && !groupIds.isEmpty()) {

                String groupId = StringUtils.join(groupIds, ',');
                SharedPreferenceManager.getInstance().putString("group_id_list", groupId);
            }else {

                SharedPreferenceManager.getInstance().putString("group_id_list", "");
            }
        } else{
            SharedPreferenceManager.getInstance().putString("group_id_list", "");
        }



        if(!experimentGroupIdList.isEmpty()) {
            List<String> groupIds = RemoteConfigUtils.deduplicate(experimentGroupIdList);
            if(JsonValidator.isNotNull(groupIds) && !groupIds.isEmpty()) {

                String groupId = StringUtils.join(groupIds, ',');
                SharedPreferenceManager.getInstance().putString("experiments_group_id_list", groupId);
            } else {
                SharedPreferenceManager.getInstance().putString("experiments_group_id_list", "");
            }

        } else {
            SharedPreferenceManager.getInstance().putString("experiments_group_id_list", "");
        }


    }

    /**
     * Same failure path as handleErrorWithDefault, but the reported URL is the return value of
     * recordRequestUrl, which is empty when req has no connection config.
     */
    public final void handleError(VolleyError volleyError, final String key, FetchCallback callback, Request req) {

        try
        {
            String url = recordRequestUrl(req);

            String errorMessage = describeError(volleyError);

            RemoteConfigUtils.reportError(errorMessage, url, key);

            // The caller gets the stored value for key, unless callback is null or key is empty.
            useCachedValue(callback, key);

            SdkLogger.error("RemoteConfigService","data object is null");

        }catch (Exception e)
        {
            SdkLogger.error("RemoteConfigService","RemoteConfig Exception = " + e );
        }

    }

    public final String recordRequestUrl(Request req) {
        // Stamped on both success and error, so this mark splits requestDuration from
        // dataProcessDuration.
        responseTime = SystemClock.elapsedRealtime();

        // Without a connection config, url and requestType stay untouched and an empty string is
        // returned; protocol type 2 is labelled https and every other value tcp.
        if (req != null && req.getConnConfig() != null) {
            String url = req.getConnConfig().getUrl();
            reportInfo.url = url;
            reportInfo.requestType = req.getConnConfig().getProtocolType() == 2 ? "https" : "tcp";
            return url;
        }
        return "";

    }

    public final RemoteConfigRequest buildRequest(Map<String, String> headers, JSONObject body, FetchCallback callback, String key) {
        // The lambdas capture key and callback, so the outcome reaches the handlers with the
        // values this fetch started with; headers and params go out empty.
        RemoteConfigRequest configRequest = new RemoteConfigRequest(body, (volleyError, req) -> onErrorCallback(key, callback, volleyError, req), (response, req) -> onSuccessCallback(callback, key, response, req));
        configRequest.setShouldCache(true);
        configRequest.setShouldRetryServerErrors(true);
        configRequest.setShouldRetryConnectionErrors(true);
        configRequest.setHeaders(headers);
        configRequest.setParams(new HashMap<>());
        return configRequest;
    }

    public final RemoteConfigRequest buildRequestWithDefault(Map<String, String> headers, JSONObject body, FetchAllCallback callback, String key,Object defaultValue) {
        RemoteConfigRequest configRequest = new RemoteConfigRequest(body, (volleyError, req) -> onErrorWithDefault(key, callback, defaultValue, volleyError, req), (response, req) -> onSuccessWithDefault(callback, key, defaultValue, response, req));
        configRequest.setShouldCache(true);
        configRequest.setShouldRetryServerErrors(true);
        configRequest.setShouldRetryConnectionErrors(true);
        configRequest.setHeaders(headers);
        configRequest.setParams(new HashMap<>());
        return configRequest;
    }

    /**
     * Created on the first request, then reused by every later request on this instance.
     */
    public final void ensureClient() {
        if(configClient != null) return;

        configClient = ExecutorProvider.configRequestSender();
    }

    public final void handleInfoList(String key, FetchCallback callback, List<RemoteConfigInfo> list) {

        try {
            if (!list.isEmpty()) {
                Object value = null;
                for (RemoteConfigInfo info : list) {
                    // Same first-match rule as handleInfoListWithDefault, reading the entry
                    // without a default; a match that yields null falls back to the stored value.
                    if (JsonValidator.isNotNull(info) && info.name.equals(key)) {
                        value = RemoteConfigReader.getInstance().getValueFromInfo(info);
                        if (JsonValidator.isNotNull(value)) {
                            reportResult(key, value);

                            if (JsonValidator.isNotNull(callback)) {
                                callback.onResult(value);

                            }
                        }
                        break;
                    }
                }
                if (JsonValidator.isNull(value)) {
                    Object cachedValue = RemoteConfigReader.getInstance().getValue(key);

                    reportResult(key, cachedValue);

                    if (JsonValidator.isNotNull(callback)) {

                        callback.onResult(cachedValue);

                    }
                }
            } else {

                Object value = RemoteConfigReader.getInstance().getValue(key);

                reportResult(key, value);

                if (JsonValidator.isNotNull(callback)) {
                    callback.onResult(value);
                }
            }

        } catch (Exception e) {
            // Exceptions are only logged, and unlike the default path the callback gets nothing.
            SdkLogger.error("RemoteConfigService",e.toString());
        }

    }

    public final void reportResult(final String key,final Object value) {
        // Stamped before the record is filled, so totalDuration and dataProcessDuration end at
        // delivery time.
        callbackTime = SystemClock.elapsedRealtime();

        fillReportInfo(key, value);

        RemoteConfigUtils.report(reportInfo);
    }

    public final void fillReportInfo(final String key,final Object value) {

        // Nothing is filled while reportInfo is null, which it is until the first request creates
        // it.
        if(!JsonValidator.isNotNull(reportInfo)) return;

        // code is set to -1 in every report filled here.
        reportInfo.code = -1;
        reportInfo.errorMessage = errorMessage;

        reportInfo.appKey = RemoteConfigState.getInstance().getAppKey();

        reportInfo.retryCount = state == 0 ? 0 : state - 1;

        // Durations are in milliseconds. buildBodyDuration is body build, requestDuration is build
        // to response, dataProcessDuration is response to callback (or start to callback while
        // responseTime is 0), and totalDuration is the total. Marks of 1000, 1010, 1200 and 1205
        // give 10, 190, 5 and 205.
        reportInfo.buildBodyDuration = bodyBuiltTime == 0L ? 0 : bodyBuiltTime - requestStartTime;

        reportInfo.requestDuration = responseTime == 0L ? 0 : responseTime - bodyBuiltTime;

        reportInfo.dataProcessDuration = responseTime == 0L ? (callbackTime - requestStartTime) : (callbackTime - responseTime);

        reportInfo.totalDuration = callbackTime - requestStartTime;

        reportInfo.paramKey = key;
        reportInfo.payload = value;

    }

}
