/*
 * Assembles the JSON body for a remote config request from SDK-wide state. Identity and session
 * values come from SdkCore, device and app details from DeviceInfo, and custom IDs and properties
 * from RemoteConfigState. An experiment history is derived from a stored earlier response:
 * RemoteConfigUtils.parseConfigInfos turns it into config entries, and buildExperimentHistory
 * reduces them to entity and group ID pairs. Any exception ends the build early, but the keys
 * added so far are still returned.
 */
package app.remoteconfig;

import android.content.Context;
import android.text.TextUtils;

import com.reyun.remote.config.info.RemoteConfigInfo;
import com.reyun.solar.engine.utils.SharedPreferenceManager;

import app.tracking.SdkCore;
import app.util.DeviceInfo;
import app.util.NetworkTypeResolver;
import app.util.JsonValidator;
import app.util.SdkLogger;

import java.util.Iterator;
import java.util.List;

import oaid.OaidManager;

import remoteconfig.RemoteConfigState;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 远程配置数据工具类
 */
public abstract class RemoteConfigDataUtils {
    
    /**
     * Keys are added in a fixed order inside one try block, so a failure at any step leaves every
     * later key out of the returned body.
     */
    public static JSONObject buildRequestBody() {
        JSONObject payload = new JSONObject();
        String distinctId = SdkCore.getInstance().getDistinctIdManager().getDistinctId();
        int distinctIdType = SdkCore.getInstance().getDistinctIdManager().getDistinctIdType();

        try {
            payload.put("_appkey", RemoteConfigState.getInstance().getAppKey());
            payload.put("_source_type", "sdk");
            payload.put("_account_id", SdkCore.getInstance().getAccountId());
            payload.put("_visitor_id", SdkCore.getInstance().getStableId());
            payload.put("_session_id", SdkCore.getInstance().getSessionId());

            // _distinct_id is sent trimmed and only when non-empty, while _distinct_id_type is
            // always sent.
            if (JsonValidator.isNotEmpty(distinctId)) {
                payload.put("_distinct_id", distinctId.trim());
            }

            payload.put("_distinct_id_type", distinctIdType);
            payload.put("_combination_id", SharedPreferenceManager.getInstance().getString("combination_id", ""));
            payload.put("_uuid", SdkCore.getInstance().getUuid());

            Context context = SdkCore.getInstance().getAppContext();
            // Advertising and device identifiers are added only when SdkCore allows reporting IDs,
            // and each one is skipped when empty.
            if (SdkCore.getInstance().canReportIds()) {
                String gaid = SdkCore.getInstance().getIdManager().getGaid();
                if (!TextUtils.isEmpty(gaid)) {
                    payload.put("_gaid", gaid);
                }
                String oaid = OaidManager.getInstance().loadOaid();
                if (!TextUtils.isEmpty(oaid)) {
                    payload.put("_oaid", oaid);
                }
                String androidId = SdkCore.getInstance().getDeviceInfoManager().getAndroidId(context);
                if (!TextUtils.isEmpty(androidId)) {
                    payload.put("_android_id", androidId);
                }
            }

            payload.put("_ua", SdkCore.getInstance().getDeviceInfoManager().getUserAgent());
            payload.put("_language", DeviceInfo.getLanguage());
            payload.put("_manufacturer", DeviceInfo.getManufacturer());
            payload.put("_platform", 1);
            payload.put("_os_type", DeviceInfo.getOsType());
            payload.put("_os_version", DeviceInfo.getOsVersion());
            payload.put("_device_model", DeviceInfo.getDeviceModel());
            payload.put("_screen_height", DeviceInfo.getScreenHeight(context));
            payload.put("_screen_width", DeviceInfo.getScreenWidth(context));
            // Tablets are reported as 2 and all other devices as 1.
            payload.put("_device_type", DeviceInfo.isTablet(context) ? 2 : 1);
            payload.put("_network_type", NetworkTypeResolver.getNetworkType(context));
            payload.put("_app_version", DeviceInfo.getAppVersionName(context));
            payload.put("_app_version_code", String.valueOf(DeviceInfo.getAppVersionCode(context)));
            payload.put("_package_name", DeviceInfo.getPackageName(context));
            payload.put("_app_name", DeviceInfo.getAppName(context));
            String channel = SdkCore.getInstance().getChannel();
            // An empty SDK channel falls back to a value read from the application's manifest
            // meta-data.
            if (JsonValidator.isEmpty(channel)) {
                channel = DeviceInfo.getMetaData(context, "UMENG_CHANNEL");
            }
            payload.put("_channel", channel);

            // Each of the three custom ID objects is added only when present, unlike the two
            // property objects below, which are put unconditionally.
            JSONObject customId = RemoteConfigState.getInstance().getCustomId();
            if (JsonValidator.isNotNull(customId)) {
                payload.put("_custom_id", customId);
            }

            JSONObject eventCustomId = RemoteConfigState.getInstance().getEventCustomId();
            if (JsonValidator.isNotNull(eventCustomId)) {
                payload.put("_event_custom_id", eventCustomId);
            }

            JSONObject userCustomId = RemoteConfigState.getInstance().getUserCustomId();
            if (JsonValidator.isNotNull(userCustomId)) {
                payload.put("_user_custom_id", userCustomId);
            }

            payload.put("event_properties", RemoteConfigState.getInstance().getEventProperties());
            payload.put("user_properties", RemoteConfigState.getInstance().getUserProperties());

            // A stored earlier response, when present, is parsed into config entries and filtered
            // down to experiment history. An empty result leaves experiment_history out.
            String cachedReceiverResult = SharedPreferenceManager.getInstance().getString("reciever_result", "");
            if (JsonValidator.isNotEmpty(cachedReceiverResult)) {
                // Malformed stored JSON throws here and is caught below, so the body is returned
                // with every earlier key but no experiment_history.
                JSONObject receiverJson = new JSONObject(cachedReceiverResult);
                List experimentParams = RemoteConfigUtils.parseConfigInfos(receiverJson);
                JSONArray experiments = buildExperimentHistory(experimentParams);
                if (experiments.length() > 0) {
                    payload.put("experiment_history", experiments);
                }
            }

            return payload;
        } catch (Exception e) {
            SdkLogger.errorWithThrowable("RemoteConfigDataUtils", "composeBody", e);
            return payload;
        }
    }

    /**
     * infoList must not be null. Keeps only entries whose from value is 2, each as an
     * entity_id/group_id pair.
     */
    public static JSONArray buildExperimentHistory(List infoList) throws JSONException {
        JSONArray result = new JSONArray();

        // For entries whose from values are 2, 1 and 2, the result holds two objects in list
        // order. Entries that JsonValidator.isNotNull rejects are skipped.
        if (!infoList.isEmpty()) {
            Iterator iterator = infoList.iterator();

            while (iterator.hasNext()) {
                RemoteConfigInfo info = (RemoteConfigInfo) iterator.next();
                if (JsonValidator.isNotNull(info) && info.from == 2) {
                    JSONObject exp = new JSONObject();
                    exp.put("entity_id", info.entityId);
                    exp.put("group_id", info.groupId);
                    result.put(exp);
                }
            }
        }

        return result;
    }

}
