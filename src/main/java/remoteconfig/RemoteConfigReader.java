/*
 * Answers remote-config reads by looking entries up by name, first in RemoteConfigReporter and
 * then in RemoteConfigParser, for single keys or for every key at once. The AndReport variants
 * time the lookup and send at most one SettingsRecord through RemoteConfigUtils.report per call,
 * while the plain variants send none. Returning a non-null entry value can also call
 * reportIfNeeded. That method tracks an A/B test shunt through SolarEngineApi and records it in
 * RemoteConfigReporter, so the same key set is not tracked twice.
 */
package remoteconfig;

import com.reyun.remote.config.info.RemoteConfigInfo;

import app.data.SettingsRecord;
import app.remoteconfig.RemoteConfigUtils;
import app.util.SdkLogger;

import java.util.List;

import remoteconfig.RemoteConfigReporter;
import remoteconfig2.RemoteConfigParser;
import solar.engine.api.SolarEngineApi;

import org.json.JSONException;
import org.json.JSONObject;

import static app.util.JsonValidator.isEmpty;
import static app.util.JsonValidator.isNotEmpty;
import static app.util.JsonValidator.isNotNull;
import static app.util.JsonValidator.isNull;

/**
 * Reads config values from RemoteConfigInfo entries. Entries from RemoteConfigReporter
 * always take precedence over entries from RemoteConfigParser.
 */
public class RemoteConfigReader {

    public RemoteConfigReader() {
    }

    public static RemoteConfigReader getInstance() {
        return InstanceHolder.getInstance();
    }

    /**
     * The JVM creates INSTANCE once, when this holder class is first initialized by getInstance.
     */
    public abstract static class InstanceHolder {
        public static final RemoteConfigReader INSTANCE = new RemoteConfigReader();

        public static RemoteConfigReader getInstance() {
            return INSTANCE;
        }
    }

    /**
     * Merges both lists into one JSONObject keyed by name. Returns an empty object when neither
     * list has a usable entry. Only reporter entries can trigger an A/B shunt report; parser
     * entries never do.
     */
    public Object getAllValues(Object defaultValue) {
        List<RemoteConfigInfo> infoList = RemoteConfigReporter.getInstance().getInfoList();
        JSONObject json = new JSONObject();
        if (isNotNull(infoList) && !infoList.isEmpty()) {
            for (RemoteConfigInfo info : infoList) {
                if(!isNotNull(info)) {
                    continue;
                }
                try {
                    // An entry with an empty name or a null value is skipped, so it neither
                    // appears in the result nor hides a parser entry of the same name. Among
                    // reporter entries that share a name, the last one wins through put.
                    if (isNotEmpty(info.name) && isNotNull(info.value)) {
                        json.put(info.name, info.value);
                        reportIfNeeded(info);
                    }
                } catch (JSONException e) {
                    SdkLogger.errorWithThrowable("RCFast", "V.getRemoteConfigValueFast remoteConfigInfo Exception:", e);
                }
            }
        }
        List<RemoteConfigInfo> cachedInfoList = RemoteConfigParser.getInstance().getConfigList();
        if (cachedInfoList.isEmpty()) {
            return json;
        }
        for (RemoteConfigInfo cachedInfo : cachedInfoList) {
            if(!isNotNull(cachedInfo)) {
                continue;
            }
            try {
                // The has check keeps any reporter value. Among parser entries that share a name,
                // the first one wins.
                if (isNotEmpty(cachedInfo.name) && !json.has(cachedInfo.name) && isNotNull(cachedInfo.value)) {
                    json.put(cachedInfo.name, cachedInfo.value);
                }
            } catch (JSONException e) {
                SdkLogger.errorWithThrowable("RCFast", "V.getRemoteConfigValueFast cacheResultInfos Exception:", e);
            }
        }
        return json;
    }

    /**
     * Performs the same merge as getAllValues, plus one report with a null paramKey and the merged
     * object as its payload. The timing covers both scans and any shunt reports.
     */
    public JSONObject getAllValuesAndReport() {
        long startTime = System.currentTimeMillis();
        List<RemoteConfigInfo> infoList = RemoteConfigReporter.getInstance().getInfoList();
        JSONObject json = new JSONObject();
        if (isNotNull(infoList) && !infoList.isEmpty()) {
            for (RemoteConfigInfo info : infoList) {
                if(!isNotNull(info)) {
                    continue;
                }
                try {
                    if (isNotEmpty(info.name) && isNotNull(info.value)) {
                        json.put(info.name, info.value);
                        reportIfNeeded(info);
                    }
                } catch (JSONException e) {
                    SdkLogger.errorWithThrowable("RCFast", "getRemoteConfigValueFast remoteConfigInfo Exception:", e);
                }
            }
        }
        List<RemoteConfigInfo> cachedInfoList = RemoteConfigParser.getInstance().getConfigList();
        if (!cachedInfoList.isEmpty()) {
            for (RemoteConfigInfo cachedInfo : cachedInfoList) {
                if (!isNotNull(cachedInfo)) {
                    continue;
                }
                try {
                    if (isNotEmpty(cachedInfo.name) && !json.has(cachedInfo.name) && isNotNull(cachedInfo.value)) {
                        json.put(cachedInfo.name, cachedInfo.value);
                    }
                } catch (JSONException e) {
                    SdkLogger.errorWithThrowable("RCFast", "getRemoteConfigValueFast cacheResultInfos Exception:", e);
                }
            }
        }
        reportEvent(startTime, null, json);
        return json;
    }

    /**
     * An empty key returns null without any report. Otherwise exactly one report is sent, with a
     * null payload when neither source has the key. For example, a key found only in the parser
     * with value 5 reports 5 and returns 5.
     */
    public Object getValueAndReport(String paramKey) {
        long startTime = System.currentTimeMillis();
        if (isEmpty(paramKey)) {
            return null;
        }
        RemoteConfigInfo info = RemoteConfigReporter.getInstance().getInfo(paramKey);
        if (isNull(info)) {
            info = RemoteConfigParser.getInstance().getConfigByName(paramKey);
        }
        if (isNull(info)) {
            reportEvent(startTime, paramKey, null);
            return null;
        }
        Object object = getValueFromInfo(info);
        reportEvent(startTime, paramKey, object);
        if (isNull(object)) {
            return null;
        }
        return object;
    }

    /**
     * Uses the same lookup as getValueAndReport but sends no timing and no SettingsRecord. A found
     * non-null value can still trigger reportIfNeeded.
     */
    public Object getValue(String paramKey) {
        if (isEmpty(paramKey)) {
            return null;
        }
        RemoteConfigInfo info = RemoteConfigReporter.getInstance().getInfo(paramKey);
        if(isNull(info)){
            info = RemoteConfigParser.getInstance().getConfigByName(paramKey);
        }
        if(isNull(info)){
            return null;
        }
        Object object = getValueFromInfo(info);
        if (isNull(object)) {
            return null;
        }
        return object;
    }

    /**
     * The default comes back for an empty key, for a key that neither source has, and for an entry
     * whose value isNull rejects. For example, a missing key "x" with default 10 returns 10.
     */
    public Object getValueOrDefault(String paramKey, Object defaultValue) {
        Object object = defaultValue;
        if(isEmpty(paramKey)) {
            return object;
        }
        RemoteConfigInfo info = RemoteConfigReporter.getInstance().getInfo(paramKey);
        if(isNull(info)){
            info = RemoteConfigParser.getInstance().getConfigByName(paramKey);
        }
        if(isNull(info)){
            return defaultValue;
        }
        object = getValueFromInfoOrDefault(info, defaultValue);
        if (isNull(object)) {
            return defaultValue;
        }
        return object;
    }

    /**
     * reportIfNeeded runs only for a non-null value, so an entry whose value is null never
     * triggers a shunt report.
     */
    public Object getValueFromInfo(RemoteConfigInfo info) {
        if(isNull(info)) {
            return null;
        }
        Object object = info.value;
        if (isNotNull(object)) {
            reportIfNeeded(info);
        }
        return object;
    }

    /**
     * Works like getValueFromInfo, except that a null value is replaced by defaultValue. An
     * exception from the null check is logged and also yields defaultValue.
     */
    public Object getValueFromInfoOrDefault(RemoteConfigInfo info, Object defaultValue) {
        Object object = defaultValue;
        boolean isNull = false;
        if(isNull(info)) {
            return object;
        }
        object = info.value;
        if (isNotNull(object)) {
            reportIfNeeded(info);
        }
        try {
            isNull = isNull(object);
        } catch (Exception e) {
            SdkLogger.errorWithThrowable("RCFast", "getValueFromRemoteConfigInfo Exception:", e);
            return defaultValue;
        }
        if (isNull) {
            object = defaultValue;
        }
        return object;
    }

    /**
     * Elapsed milliseconds go into both dataProcessDuration and totalDuration. For example, a start at 1000
     * with now at 1012 gives 12. The two clock reads are separate, so the two fields can differ by
     * 1.
     */
    public final void reportEvent(long startTime, String paramKey, Object value) {
        SettingsRecord settingsRecord = new SettingsRecord();
        // code and retryCount are fixed at -1, and the request-related durations at 0, because the
        // callers here time only the lookup and make no request.
        settingsRecord.code = -1;
        settingsRecord.errorMessage = "";
        settingsRecord.appKey = RemoteConfigState.getInstance().getAppKey();
        settingsRecord.retryCount = -1;
        settingsRecord.buildBodyDuration = 0;
        settingsRecord.requestDuration = 0;
        settingsRecord.dataProcessDuration = System.currentTimeMillis() - startTime;
        settingsRecord.totalDuration = System.currentTimeMillis() - startTime;
        settingsRecord.paramKey = paramKey;
        settingsRecord.payload = value;
        RemoteConfigUtils.report(settingsRecord);
    }

    /**
     * Tracks an A/B shunt only when source is not 1 and configType is 2. It is tracked at most
     * once per (subjectValue, groupId, entityId, appKey).
     */
    public final void reportIfNeeded(RemoteConfigInfo info){
        if(isNull(info)) {
            return;
        }
        int source = info.source;
        int configType = info.from;
        String subjectValue = info.subjectValue;
        String groupId = info.groupId;
        String entityId = info.entityId;
        int status = info.status;
        String appKey = RemoteConfigState.getInstance().getAppKey();
        boolean isReported = false;
        // The already-reported check needs all four keys non-empty. If any is empty, isReported
        // stays false and markReported is skipped as well, so such an entry is tracked again on
        // every read. For example, source 0, from 2 and an empty groupId call trackAbTestShunt
        // each time.
        if (isNotEmpty(subjectValue) && isNotEmpty(groupId) && isNotEmpty(entityId) && isNotEmpty(appKey)) {
            isReported = RemoteConfigReporter.getInstance().isReported(info.subjectValue, info.groupId, info.entityId, RemoteConfigState.getInstance().getAppKey());
        }
        if(source != 1 && !isReported && configType == 2) {
            SolarEngineApi.getInstance().trackAbTestShunt(groupId, entityId, status);
            if (isNotEmpty(subjectValue) && isNotEmpty(groupId) && isNotEmpty(entityId) && isNotEmpty(appKey)) {
                RemoteConfigReporter.getInstance().markReported(subjectValue, groupId, entityId, appKey);
            }
        }
    }
}
