/*
 * Builds the JSON body and HMAC-MD5 signature for the attribution request from the app key,
 * distinct id, timestamp and, when id reporting is allowed, device identifiers. Only the fields
 * appended before the signature step feed the signed text, so the device ids added afterwards
 * travel in the body unsigned. Any exception is logged and the body filled so far is returned, so
 * callers can get a partial body and an empty signature.
 */
package app.tracking;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import app.util.JsonValidator;
import app.util.SdkLogger;

import org.json.JSONObject;

import oaid.OaidManager;

public abstract class AttributionBodyBuilder {

    public static Pair<JSONObject, String> buildRequestBody() {
        JSONObject body = new JSONObject();
        String signature = "";
        try {
            // Collects the signed text in key=value form joined by "&", e.g.
            // "_appkey=K&_distinct_id=D&_distinct_id_type=1&_ts=123"; the order and separators
            // here fix what the HMAC covers, and _package_type is not part of it.
            StringBuilder tokenComp = new StringBuilder();
            SdkCore sdkCore = SdkCore.getInstance();
            Context context = sdkCore.getAppContext();
            String appKey = sdkCore.getAppId();
            body.put("_appkey", appKey);
            body.put("_package_type", 2);
            tokenComp.append("_appkey=").append(appKey).append("&");
            String distinctId = sdkCore.getDistinctIdManager().getDistinctId();
            int idType = sdkCore.getDistinctIdManager().getDistinctIdType();
            if (!TextUtils.isEmpty(distinctId)) {
                body.put("_distinct_id", distinctId);
                // The signed text uses the trimmed id while the body keeps the id as given, so an
                // id with surrounding spaces differs between the two.
                tokenComp.append("_distinct_id=").append(distinctId.trim()).append("&");
                body.put("_distinct_id_type", String.valueOf(idType));
                tokenComp.append("_distinct_id_type=").append(idType).append("&");
            }
            long ts = System.currentTimeMillis();
            body.put("_ts", String.valueOf(ts));
            tokenComp.append("_ts=").append(ts);
            // signature over the query string built from the fields above
            signature = HmacUtils.hmacMd5Hex(new String(tokenComp), HmacUtils.getHmacKey());
            // Device ids are added only when the core allows reporting them, and each one is
            // skipped when empty.
            if (SdkCore.getInstance().canReportIds()) {
                String gaid = sdkCore.getIdManager().getGaid();
                if (JsonValidator.isNotEmpty(gaid)) {
                    body.put("_gaid", gaid);
                }
                String androidId = sdkCore.getDeviceInfoManager().getAndroidId(context);
                if (JsonValidator.isNotEmpty(androidId)) {
                    body.put("_android_id", androidId);
                }

                String oaid = OaidManager.getInstance().loadOaid();
                if (JsonValidator.isNotEmpty(oaid)) {
                    body.put("_oaid", oaid);
                }

                if (!TextUtils.isEmpty("")) {
                    String imei = SdkCore.getInstance().getDeviceInfoManager().getImei(SdkCore.getInstance().getAppContext());
                    if (!TextUtils.isEmpty(imei)) {
                        body.put("", imei);
                    }
                }

                if (!TextUtils.isEmpty("")) {
                    String imei2 = SdkCore.getInstance().getDeviceInfoManager().getImei2(SdkCore.getInstance().getAppContext());
                    if (!TextUtils.isEmpty(imei2)) {
                        body.put("imei2", imei2);
                    }
                }
            }
        } catch (Exception e) {
            SdkLogger.errorWithThrowable("Attribution", "composeBody Exception:", e);
        }
        return new Pair<>(body, signature);
    }

}
