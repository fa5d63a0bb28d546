/*
 * Converts a remote config response into RemoteConfigInfo entries, removes duplicates from lists,
 * and sends two kinds of diagnostic records through LogReporter. parseConfigInfos is also used
 * when the request body is built, to recover experiment history from a stored response. report
 * copies a SettingsRecord's outcome and timing fields into record type 20027, and reportError
 * sends a short message record of type 20003.
 */
package app.remoteconfig;

import com.reyun.remote.config.info.RemoteConfigInfo;

import app.data.SettingsRecord;
import app.tracking.LogReporter;
import app.util.JsonValidator;
import app.util.SdkLogger;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import remoteconfig.RemoteConfigState;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 远程配置工具类
 */
public abstract class RemoteConfigUtils {

    /**
     * Walks the params array in index order and returns a new list, which is empty when the object
     * or the array is missing. Absent fields take the org.json defaults: an empty string for
     * optString and 0 for optInt. An entry with no from value therefore gets 0 and is later left
     * out of experiment history.
     */
    public static List parseConfigInfos(JSONObject json) {
        ArrayList result = new ArrayList();

        if (!JsonValidator.isNull(json)) {
            JSONArray params = json.optJSONArray("params");
            if (!JsonValidator.isNull(params)) {
                for (int i = 0; i < params.length(); i++) {
                    RemoteConfigInfo info = new RemoteConfigInfo();
                    try {
                        JSONObject param = (JSONObject) params.get(i);
                        if (JsonValidator.isNotNull(param)) {
                            info.subjectName = param.optString("subject_name");
                            info.subjectValue = param.optString("subject_value");
                            info.name = param.optString("name");
                            info.type = param.optInt("type");
                            // Every parsed entry is marked with source 2, whatever the response
                            // contains.
                            info.source = 2;
                            info.value = param.optString("value");
                            info.from = param.optInt("from");
                            info.groupId = param.optString("group_id");
                            info.entityId = param.optString("entity_id");
                            info.status = param.optInt("status");
                            result.add(info);
                        }
                    } catch (JSONException e) {
                        // A JSONException on one element is logged and that element is skipped.
                        // Parsing continues with the next index.
                        SdkLogger.error("SE.%s", e.toString());
                    }
                }
            }

        }
        return result;
    }

    /**
     * Returns null for a null or empty list. Otherwise it rewrites the given list in place,
     * keeping the first occurrence of each element by equals and hashCode, and returns that same
     * list object: [a, b, a, c] becomes [a, b, c].
     */
    public static List deduplicate(List list) {
        if (!JsonValidator.isNotNull(list) || list.isEmpty()) {
            return null;
        }
        LinkedHashSet set = new LinkedHashSet(list);
        list.clear();
        list.addAll(set);
        return list;
    }

    /**
     * A null record sends nothing. Otherwise each SettingsRecord field is copied under its own key
     * and the record is handed to LogReporter once.
     */
    public static void report(SettingsRecord record) {
        if (JsonValidator.isNull(record)) {
            return;
        }

        LogReporter logReporter = LogReporter.create(20027);
        logReporter.putString("user_appkey", record.appKey);
        logReporter.putInt("record_type", 20027);
        logReporter.putString("request_type", record.requestType);
        logReporter.putString("user_domain", record.url);
        logReporter.putInt("code", record.code);
        logReporter.putString("error_message", record.errorMessage);
        logReporter.putInt("retry_count", record.retryCount);
        logReporter.putLong("build_request_body_duration", record.buildBodyDuration);
        logReporter.putLong("api_request_duration", record.requestDuration);
        logReporter.putLong("data_process_duration", record.dataProcessDuration);
        logReporter.putLong("api_total_duration", record.totalDuration);
        logReporter.putString("param_key", record.paramKey);
        // The payload is sent as its JSON string under value and is left out when absent.
        if (JsonValidator.isNotNull(record.payload)) {
            logReporter.putString("value", record.payload.toString());
        }
        logReporter.report();
    }

    /**
     * url is sent as user_domain and paramKey as param_key. user_appkey comes from the
     * app key.
     */
    public static void reportError(String recordMsg, String url, String paramKey) {
        // Builds a record of type 20003 and hands it to LogReporter.report.
        LogReporter logReporter = LogReporter.create(20003);
        logReporter.putString("user_appkey", RemoteConfigState.getInstance().getAppKey());
        logReporter.putString("record_msg", recordMsg);
        logReporter.putString("user_domain", url);
        logReporter.putString("param_key", paramKey);
        logReporter.report();
    }

}
