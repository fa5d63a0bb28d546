/*
 * Resolves the device advertising ID and limit-ad-tracking state from secure settings and keeps
 * both in memory and in SharedPreferences. fetchAmazonId is the only path that reads settings. It
 * checks the SdkCore privacy gate first, then memory, then stored values, and reads settings on at
 * most two calls over the instance's life. The getters never read settings: they return an empty
 * string when ID reporting is not allowed, and otherwise the in-memory value or the stored one.
 */
package app.util;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.reyun.solar.engine.utils.SharedPreferenceManager;

import app.jsbridge.JsInvoker;
import app.tracking.SdkCore;

/**
 * Amazon 广告标识符管理器，用于获取和管理 Amazon 广告 ID。
 * 使用单例模式。
 */
public class AmazonIdManager {
    /**
     * 单例实例
     */
    public static volatile AmazonIdManager instance;

    /**
     * 获取的尝试次数
     */
    public int fetchAttempts;
    /**
     * Amazon 广告 ID，缓存存储
     */
    public String advertisingId;
    /**
     * Amazon 广告追踪限制状态
     */
    public String amazonLimitState;

    /**
     * 获取单例实例
     */
    public static AmazonIdManager getInstance() {
        // Double-checked locking: the volatile field lets the unsynchronized first check see a
        // fully built instance. The second check, under the lock, stops two threads that both saw
        // null from each creating one.
        if (instance == null) {
            synchronized (AmazonIdManager.class) {
                if (instance == null) {
                    instance = new AmazonIdManager();
                }
            }
        }
        return instance;
    }

    /**
     * 从系统设置中读取广告标识符
     *
     * @return 广告标识符，获取失败返回空字符串
     */
    public final String readAdvertisingIdFromSettings() {
        try {
            ContentResolver contentResolver = SdkCore.getInstance().getAppContext().getContentResolver();
            return Settings.Secure.getString(contentResolver, "advertising_id");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 获取 Amazon 广告 ID
     *
     * @return Amazon 广告 ID，如果不满足条件则返回空字符串
     */
    public String getAmazonId() {
        if (!SdkCore.getInstance().canReportIds()) {
            return "";
        }

        // A non-empty in-memory value returns at once. Otherwise the stored value is loaded into
        // the field and returned as is, so the result is whatever the preference lookup gives with
        // a null default.
        if (!TextUtils.isEmpty(advertisingId)) {
            return advertisingId;
        }

        advertisingId = SharedPreferenceManager.getInstance().getString("amazonId", null);
        return advertisingId;
    }

    /**
     * Synchronized so that concurrent callers cannot both pass the cache checks, count attempts,
     * and write preferences at the same time.
     */
    public final synchronized void fetchAmazonId(Context context) {
        SdkLogger.debug("AmaZonManager", "getAmazonId start get AmazonId.");

        if (!SdkCore.getInstance().canReportIds()) {
            SdkLogger.debug("AmaZonManager", "getAmazonId failed: Amazon ID access blocked due to privacy compliance (GDPR/COPPA/KidsApp).");
            return;
        }

        if (!TextUtils.isEmpty(advertisingId)) {
            return;
        }

        advertisingId = SharedPreferenceManager.getInstance().getString("amazonId", null);
        // The limit state is reloaded together with the ID, so a cached ID also restores its
        // stored limit state.
        amazonLimitState = SharedPreferenceManager.getInstance().getString("amazon_limit_solarengine_state", null);

        if (!TextUtils.isEmpty(advertisingId)) {
            SdkLogger.debug("AmaZonManager", "getAmazonId cache amazonId: " + advertisingId);
            return;
        }

        // The counter rises only on calls that find no cached ID, and it rises before the context
        // check, so a call with a null context still uses up an attempt. Settings are read on the
        // first and second such calls; the third returns here.
        fetchAttempts++;
        if (fetchAttempts >= 3) {
            SdkLogger.debug("AmaZonManager", "getAmazonId reached maximum attempts: " + 3);
            return;
        }

        if (context == null) {
            SdkLogger.error("AmaZonManager", "getAmazonId failed: context is null!");
            return;
        }

        try {
            advertisingId = readAdvertisingIdFromSettings();
            SdkLogger.debug("AmaZonManager", "getAmazonId from settings: " + advertisingId);

            // Only a non-empty ID is forwarded to JsInvoker under _amazon_id and stored. An empty
            // read leaves the field empty, so a later call can try again within the attempt limit.
            if (!TextUtils.isEmpty(advertisingId)) {
                JsInvoker.sendKeyValue("_amazon_id", advertisingId);
                SharedPreferenceManager.getInstance().putString("amazonId", advertisingId);
            }

            // The limit state is read even when no ID was found, and it is stored only when
            // non-empty.
            amazonLimitState = readLimitAdTracking();
            SdkLogger.debug("AmaZonManager", "getAmazonIdLimitState from settings: " + amazonLimitState);

            if (!TextUtils.isEmpty(amazonLimitState)) {
                SharedPreferenceManager.getInstance().putString("amazon_limit_solarengine_state", amazonLimitState);
            }

        } catch (Exception e) {
            SdkLogger.errorWithThrowable("AmaZonManager", "getAmazonId Not supporting obtaining AmazonId Exception : ", e);
        }
    }

    /**
     * 获取 Amazon ID 状态
     *
     * @return Amazon ID 的状态（开启或关闭），如果不满足条件则返回空字符串
     */
    public String getAmazonLimitState() {
        if (!SdkCore.getInstance().canReportIds()) {
            return "";
        }

        // Same lookup order as getAmazonId: memory first, then the stored preference with a null
        // default.
        if (!TextUtils.isEmpty(amazonLimitState)) {
            return amazonLimitState;
        }

        amazonLimitState = SharedPreferenceManager.getInstance().getString("amazon_limit_solarengine_state", null);
        return amazonLimitState;
    }

    /**
     * 读取广告追踪限制状态
     */
    public final String readLimitAdTracking() {
        int limitAdTracking = 0;
        try {
            ContentResolver contentResolver = SdkCore.getInstance().getAppContext().getContentResolver();
            // Settings.Secure.getInt without a default throws when the setting is missing. That
            // case is reported as an empty string rather than as a state.
            limitAdTracking = Settings.Secure.getInt(contentResolver, "limit_ad_tracking");
        } catch (Exception e) {
            SdkLogger.debugWithThrowable("AmaZonManager", "getAmazonLimitState Not supporting obtaining AmazonId Exception : ", e);
            return "";
        }

        // Zero maps to "close" and any other value maps to "open".
        return limitAdTracking == 0 ? "close" : "open";
    }

    public void init(Context context) {
        // 初始化时尝试获取 Amazon ID
        fetchAmazonId(context);
    }
}
