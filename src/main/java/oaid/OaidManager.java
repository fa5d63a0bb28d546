/*
 * Resolves the device OAID for the SDK and keeps it both in memory and in shared preferences. init
 * runs prepareOaid, which stops early when ID reporting is blocked in this build, when an OAID is
 * already in memory, when the plugin library is absent or when preferences hold a cached OAID.
 * Otherwise it hands requestOaid to TaskExecutor, which calls OaidPluginBridge and stores the
 * result. Every early exit marks both the "oaid_first_call" and "oaid" dependencies ready so that
 * waiting work can continue. The load methods give other code the current values and fall back to
 * preferences when the fields are empty.
 */
package oaid;

import android.content.Context;
import android.text.TextUtils;

import com.reyun.solar.engine.utils.SharedPreferenceManager;
import com.reyun.solar.engine.utils.SolarEngineUtils;

import app.util.SdkLogger;
import app.util.TaskExecutor;
import app.jsbridge.JsInvoker;
import app.tracking.SdkCore;

public class OaidManager {

    /**
     * Created lazily by getInstance; volatile so the double-checked locking there hands other
     * threads a fully built object.
     */
    private static volatile OaidManager instance = null;

    private volatile String oaid = null;

    /**
     * Null until isLibraryAvailable first runs; after that it holds the plugin check so later
     * calls skip the class lookup.
     */
    private Boolean libraryAvailable;

    /**
     * Written as "close" whenever an OAID is known but no state was stored; the fetch callback
     * copies whatever state the plugin result carried.
     */
    private volatile String limitState = null;

    /**
     * Attempt number that produced the OAID, copied from the fetch result and stored under
     * "oaid_attempt_times"; zero means unknown.
     */
    private volatile int attemptTimes;

    /**
     * Milliseconds from the first attempt to success, measured by OaidPluginBridge and persisted
     * as "oaid_all_duration".
     */
    private volatile long allDuration;

    /**
     * Milliseconds of the single plugin call that succeeded; persisted as
     * "oaid_currenttime_duration" and not read back by this class.
     */
    private volatile long currentDuration;

    public static OaidManager getInstance() {
        if (instance == null) {
            synchronized (OaidManager.class) {
                if (instance == null) {
                    instance = new OaidManager();
                }
            }
        }
        return instance;
    }

    /**
     * Any fetch finishes later on a TaskExecutor thread, so values read right after this returns
     * may still be empty until the "oaid" dependency is marked ready.
     */
    public void init(final Context context) {
        prepareOaid(context);
    }

    /**
     * Collect OAID
     */
    private void prepareOaid(Context context) {
        SdkLogger.debug("OaidManager", "getOaid start get oaid.");

        // The privacy check comes first: both stored keys are overwritten with null so a
        // previously saved OAID is not handed out later, then the dependencies are released
        // without fetching.
        if (SolarEngineUtils.isVgBuild() && !SdkCore.getInstance().canReportIds()) {
            SharedPreferenceManager.getInstance().putString("oaid", null);
            SharedPreferenceManager.getInstance().putString("oaid_limit_solarengine_state", null);
            SdkLogger.debug("OaidManager", "getOaid failed：OAID access blocked due to privacy compliance (GDPR/COPPA/KidsApp).");
            SdkCore.getInstance().getDependencyManager().markReady("oaid_first_call");
            SdkCore.getInstance().getDependencyManager().markReady("oaid");
            return;
        }

        //If the OAID is already set, use it directly
        if (!TextUtils.isEmpty(oaid)) {
            SdkLogger.debug("OaidManager", "getOaid success from set id = :" + oaid + " limitState:" + limitState);
            // The state is persisted as "close" whatever the in-memory limitState holds, following
            // the rule used across this class that a known OAID means state "close".
            SharedPreferenceManager.getInstance().putString("oaid", oaid);
            SharedPreferenceManager.getInstance().putString("oaid_limit_solarengine_state", "close");
            JsInvoker.sendKeyValue("_oaid", oaid);
            SdkCore.getInstance().getDependencyManager().markReady("oaid_first_call");
            SdkCore.getInstance().getDependencyManager().markReady("oaid");
            return;
        }

        // Checked before the preference cache, so without the plugin a cached OAID is not loaded
        // here; loadOaid can still read it later.
        if (!isLibraryAvailable()) {
            SdkLogger.debug("OaidManager", "getOaid failed：OAID library not found.");
            SdkCore.getInstance().getDependencyManager().markReady("oaid_first_call");
            SdkCore.getInstance().getDependencyManager().markReady("oaid");
            return;
        }
        // Both fields are overwritten from preferences, and either may come back null.
        oaid = SharedPreferenceManager.getInstance().getString("oaid", null);
        limitState = SharedPreferenceManager.getInstance().getString("oaid_limit_solarengine_state", null);

        //Use the cached OAID first if it is available
        if (!TextUtils.isEmpty(oaid)) {
            SdkLogger.debug("OaidManager", "getOaid cache oaid:" + oaid);
            JsInvoker.sendKeyValue("_oaid", oaid);
            // A cached OAID without a stored state gets "close" written back, matching the other
            // paths.
            if (TextUtils.isEmpty(limitState)) {
                limitState = "close";
                SharedPreferenceManager.getInstance().putString("oaid_limit_solarengine_state", limitState);
            }
            SdkCore.getInstance().getDependencyManager().markReady("oaid_first_call");
            SdkCore.getInstance().getDependencyManager().markReady("oaid");
            return;
        }

        //returns immediately if OAID retrieval is disabled by configuration
        if (SdkCore.getInstance().getInitConfig() != null && SdkCore.getInstance().getInitConfig().isOaidEnabled()) {
            if (context == null) {
                SdkLogger.debug("OaidManager", "getOaid failed：context is null.");
                SdkCore.getInstance().getDependencyManager().markReady("oaid_first_call");
                SdkCore.getInstance().getDependencyManager().markReady("oaid");
            } else {
                // The bridge blocks while it waits through its retries, so the request runs off
                // the calling thread; here the dependencies are left for the bridge and the
                // callback to mark.
                TaskExecutor.execute(() -> requestOaid(context));
            }
        } else {
            SdkLogger.debug("OaidManager", "getOaid failed：OAID fetch skipped: disabled in config.");
            SdkCore.getInstance().getDependencyManager().markReady("oaid_first_call");
            SdkCore.getInstance().getDependencyManager().markReady("oaid");
        }
    }

    /**
     * Runs on a TaskExecutor thread. Success copies the whole OaidInfo into the fields before
     * writing them to preferences. Either outcome marks "oaid" ready, while "oaid_first_call" is
     * marked inside OaidPluginBridge when the plugin first answers.
     */
    private void requestOaid(Context context) {
        OaidPluginBridge.getInstance().fetchOaidFromLibrary(context, new OaidCallback() {
            @Override
            public void onSuccess(OaidInfo oaidInfo) {
                SdkLogger.debug("OaidManager", "getOaid success oaid:" + oaidInfo.oaid);
                //getOaid success
                oaid = oaidInfo.oaid;
                allDuration = oaidInfo.allDuration;
                currentDuration = oaidInfo.currentDuration;
                limitState = oaidInfo.limitState;
                attemptTimes = oaidInfo.attemptTimes;
                JsInvoker.sendKeyValue("_oaid", oaid);
                SharedPreferenceManager.getInstance().putString("oaid", oaid);
                SharedPreferenceManager.getInstance().putString("oaid_limit_solarengine_state", limitState);
                SharedPreferenceManager.getInstance().putLong("oaid_currenttime_duration", currentDuration);
                SharedPreferenceManager.getInstance().putLong("oaid_all_duration", allDuration);
                SharedPreferenceManager.getInstance().putInt("oaid_attempt_times", attemptTimes);
                SdkCore.getInstance().getDependencyManager().markReady("oaid");
            }

            @Override
            public void onFailure(String errMsg) {
                SdkLogger.debug("OaidManager", "getOaid failed msg:" + errMsg);
                SdkCore.getInstance().getDependencyManager().markReady("oaid");
            }
        });
    }

    /**
     * Returns the in-memory OAID, or reads preferences when it is empty. The result is null when
     * neither has one and "" when ID reporting is blocked. The in-memory path also backfills
     * limitState as "close".
     */
    public String loadOaid() {
        // If ID reporting is not permitted, return an empty string
        if (SolarEngineUtils.isVgBuild() && !SdkCore.getInstance().canReportIds()) {
            return "";
        }

        if (!TextUtils.isEmpty(oaid)) {
            if (TextUtils.isEmpty(limitState)) {
                limitState = "close";
                SharedPreferenceManager.getInstance().putString("oaid_limit_solarengine_state", limitState);
            }
            return oaid;
        } else {
            oaid = SharedPreferenceManager.getInstance().getString("oaid", null);
            return oaid;
        }
    }

    /**
     * Only positive counts are kept in memory, so while the field is zero every call reads
     * preferences again; returns 0 when nothing positive is stored.
     */
    public int loadAttemptTimes() {
        if (attemptTimes > 0) {
            return attemptTimes;
        } else {
            int attemptTimes = SharedPreferenceManager.getInstance().getInt("oaid_attempt_times", 0);
            if (attemptTimes > 0) {
                this.attemptTimes = attemptTimes;
                return this.attemptTimes;
            }
        }
        return 0;

    }

    /**
     * The OAID fetch time in ms; zero means unknown. Looked up in preferences like
     * loadAttemptTimes.
     */
    public long loadAllDuration() {
        // As in loadAttemptTimes, a zero or negative value sends each call back to preferences, so
        // a stored 0 is re-read every time.
        if (allDuration <= 0) {
            allDuration = SharedPreferenceManager.getInstance().getLong("oaid_all_duration", 0L);
        }
        return allDuration;
    }

    /**
     * Delegates to OaidPluginBridge.isPluginAvailable, which only looks up the plugin's
     * GetOaidManager class.
     */
    public boolean isLibraryAvailable() {
        if (libraryAvailable == null) {
            libraryAvailable = OaidPluginBridge.getInstance().isPluginAvailable();
        }
        return libraryAvailable;
    }

    /**
     * Resolution order: a blocked build returns "", then the in-memory state, then "close" when an
     * OAID is in memory (also persisted), and finally the stored state, which may be null.
     * Example: oaid "abc" with limitState null returns and saves "close".
     */
    public String loadLimitState() {

        //If ID reporting is not permitted, return an empty string
        if (SolarEngineUtils.isVgBuild() && !SdkCore.getInstance().canReportIds()) {
            return "";
        }

        if (!TextUtils.isEmpty(limitState)) {
            return limitState;
        } else {
            if (!TextUtils.isEmpty(oaid)) {
                limitState = "close";
                SharedPreferenceManager.getInstance().putString("oaid_limit_solarengine_state", limitState);
                return limitState;
            }
            limitState = SharedPreferenceManager.getInstance().getString("oaid_limit_solarengine_state", null);
            return limitState;
        }
    }
}
