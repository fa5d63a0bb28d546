/*
 * Drives the optional OAID plugin through reflection and turns its asynchronous answer into a
 * blocking, retried fetch. fetchOaidFromLibrary reads the timeout and retry settings, then for
 * each attempt calls fetchOaidByReflect with a fresh callback and waits on a latch until that
 * attempt answers or times out. fetchOaidByReflect builds a dynamic proxy for the plugin's
 * listener interface and forwards its success or failure to that callback. Results land in the
 * shared oaidInfo and oaidFetched fields, and the final outcome reaches the caller's callback on
 * the calling thread. clearFirstCallFlag releases the "oaid_first_call" dependency on the first
 * answer or on an early failure.
 */
package oaid;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import app.util.JsonValidator;
import app.util.SdkLogger;
import app.setting.SettingManager;
import app.tracking.Dependency;
import app.tracking.LogReporter;
import app.tracking.SdkCore;
import util.ReflectUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Fetches the OAID through the optional OAID plugin library via reflection.
 */
public class OaidPluginBridge {

    /**
     * Created lazily by getInstance with double-checked locking; volatile so other threads see a
     * fully constructed instance.
     */
    private volatile static OaidPluginBridge instance = null;

    /**
     * Reset at the start of each fetch and set by an attempt's success callback, which may run on
     * a plugin thread; the loop reads it to stop retrying.
     */
    private volatile boolean oaidFetched = false;

    public static OaidPluginBridge getInstance() {
        if (instance == null) {
            synchronized (OaidPluginBridge.class) {
                if (instance == null) {
                    instance = new OaidPluginBridge();
                }
            }
        }
        return instance;
    }

    /**
     * Last successful result, written by success callbacks and read after the loop to choose the
     * caller's outcome. It is not cleared when a fetch starts, so a value stored by an earlier
     * call still counts at the end.
     */
    private volatile OaidInfo oaidInfo = null;

    /**
     * Static, and set once any fetch passes the setup checks. It is only consulted when retries
     * are disabled, where a second fetch returns without calling the callback at all.
     */
    private static boolean fetchStarted = false;

    /**
     * Blocks the calling thread for up to the sum of all attempt waits, then calls exactly one of
     * onSuccess or onFailure, except on the retry-disabled early return below.
     */
    public void fetchOaidFromLibrary(Context context, OaidCallback callback) {
        SdkLogger.debug("OaidManager", "getOAIDByLibrary start");

        if (JsonValidator.isNull(context)) { //context is null!
            // Early failures still release "oaid_first_call" so that anything waiting on the first
            // answer is not held up.
            clearFirstCallFlag();
            if (callback != null) {
                callback.onFailure("Failed to get OAID: context is null.");
            }
            return;
        }

        if (!isPluginAvailable()) {
            clearFirstCallFlag();
            if (callback != null) {
                callback.onFailure("Failed to get OAID: not support oaid plugin lib.");
            }
            return;
        }

        oaidFetched = false;

        // oaidTimeout is in seconds and becomes milliseconds below; both settings default to 3.
        long getOaidTimeOut = SettingManager.getInstance().getInt("oaidTimeout", 3); //Get the time out
        int getOaidRetryTimes = SettingManager.getInstance().getInt("oaidRetryTimes", 3); //Get retry times

        //Whether OAID retrying is disabled in the configuration
        Boolean isNotRetryMode = null;
        if ((SdkCore.getInstance().getInitConfig() == null)) {
            isNotRetryMode = null;
        } else {
            isNotRetryMode = SdkCore.getInstance().getInitConfig().isOaidRetryDisabled();
        }

        // Only an explicit true disables retries; a missing init config keeps the configured retry
        // count.
        if ((isNotRetryMode != null) && (isNotRetryMode == true)) {
            //If a fetch has already been started, return directly
            if (fetchStarted) {
                SdkLogger.debug("OaidManager", "OAID retry is disabled, but OAID has already been fetched.");
                return;
            }
            //If you only try once, here we do not continue retrying
            getOaidRetryTimes = 1;
        }

        // Worked example: oaidTimeout 3 gives 3000 ms, and 0 or a negative value also gives 3000
        // ms.
        if (getOaidTimeOut <= 0) {
            // If the duration is set incorrectly, default to 3 seconds.
            getOaidTimeOut = 3 * 1000;
        } else {
            getOaidTimeOut = getOaidTimeOut * 1000;
        }

        if (getOaidRetryTimes <= 0) {
            // If the retry count is set incorrectly, default to 3 attempts.
            getOaidRetryTimes = 3;
        }

        SdkLogger.debug("OaidManager", "getOaidBylib getOaidTimeOut:" + getOaidTimeOut + " getOaidRetryTimes:" + getOaidRetryTimes + " isGetOaidSuccess:" + oaidFetched);

        // Set before the first attempt, so a later retry-disabled call returns at the check above.
        fetchStarted = true;

        // One start time for the whole fetch: allDuration on success is measured from here and so
        // includes earlier timed-out attempts.
        long start = SystemClock.elapsedRealtime();

        //loop try to get oaid
        for (int currentAttempt = 1; currentAttempt <= getOaidRetryTimes; currentAttempt++) {
            // A callback from an earlier, timed-out attempt can still arrive late and set
            // oaidFetched, which ends the loop here before another plugin call is made.
            if (oaidFetched) {
                break;
            }

            // The success callback records this number as attemptTimes; for example, a success on
            // the second try stores 2.
            final int attempt = currentAttempt; // 将循环变量复制到一个final变量中

            SdkLogger.debug("OaidManager", "getOaidBylib for start currentAttempt:" + currentAttempt + " isGetOaidSuccess:" + oaidFetched);

            // A new latch per attempt, so a late answer to an old attempt counts down only its own
            // latch and cannot shorten the current wait.
            CountDownLatch countDownLatch = new CountDownLatch(1);  //to wait for the result

            OaidCallback iFetchCallback = new OaidCallback() {
                @Override
                public void onSuccess(OaidInfo result) {

                    // Called on every answer, but only the first actually marks the dependency
                    // ready.
                    clearFirstCallFlag();

                    SdkLogger.debug("OaidManager", "getOaidBylib for onGetSuccess oaidInfo: " + (result == null ? "null" : result.oaid));

                    // A null result still releases the latch, so the wait ends early and the loop
                    // moves on to the next attempt.
                    if (result != null) {
                        oaidInfo = result;
                        oaidInfo.attemptTimes = attempt;
                        // Overwrites allDuration with the time since the whole fetch began.
                        oaidInfo.allDuration = SystemClock.elapsedRealtime() - start;
                        oaidFetched = true;
                    }
                    countDownLatch.countDown();
                }

                @Override
                public void onFailure(String errMsg) {
                    clearFirstCallFlag();
                    SdkLogger.debug("OaidManager", "getOaidBylib for onGetFailed errMsg:" + errMsg);
                    countDownLatch.countDown();

                    // Each failure is also sent through LogReporter with code 20022 and the error
                    // text, after the latch is released so the waiting thread can go on.
                    LogReporter.create(20022)
                            .putString("class_name", "OaidPluginBridge")
                            .putString("function_name", "getOaidBylib()")
                            .putString("record_msg", "get oaid failed:" + errMsg)
                            .putInt("retry", 0)
                            .report();
                }
            };
            // If the plugin never answers, or fetchOaidByReflect returns without calling back,
            // nothing counts down and the wait below runs to its timeout.
            fetchOaidByReflect(context, iFetchCallback);

            // The wait grows with the attempt number: with a 3000 ms timeout and 3 retries the
            // attempts wait 3000, 6000 and 9000 ms, at most 18 s in all.
            try {
                // A timed-out wait is not an error; the loop simply moves to the next attempt. An
                // interrupt ends the retries and stays set for the caller.
                countDownLatch.await(currentAttempt * getOaidTimeOut, TimeUnit.MILLISECONDS);
            } catch (Throwable e) {
                SdkLogger.error("OaidManager", "getOaidBylib awaiterr getOaidTimeOut:" + getOaidTimeOut + " getOaidRetryTimes:" + getOaidRetryTimes + " isGetOaidSuccess:" + oaidFetched + " err:" + e.getMessage());
                if (e instanceof InterruptedException) {
                    Thread.currentThread().interrupt();
                    break;
                }
            }
        }

        // Success is judged from oaidInfo rather than oaidFetched, so a non-empty OAID stored by a
        // late answer is still delivered.
        if (oaidInfo == null || !JsonValidator.isNotEmpty(oaidInfo.oaid)) {
            if (callback != null) {
                callback.onFailure("Failed to get OAID:maximum number of retries has been exceeded.");
            }
        } else {
            SdkLogger.debug("OaidManager", "getOaidBylib getSuccess oaid:" + oaidInfo.oaid);
            if (callback != null) {
                callback.onSuccess(oaidInfo);
            }
        }
    }

    /**
     * Calls GetOaidManager.getInstance().doGetOaid(context, listener) on the plugin, where
     * listener is a dynamic proxy; the plugin answers through doGetSuccess or doGetFailed,
     * possibly later and on another thread. Any reflection error before or during the call becomes
     * onFailure on the callback.
     */
    private void fetchOaidByReflect(Context context, OaidCallback iFetchCallback) {
        try {
            SdkLogger.debug("OaidManager", "getOaidByReflect start");
            // Turns on the plugin's own logging before every call.
            configOaidLogEnable();

            Class<?> oaidManagerCls = ReflectUtils.findClass("com.reyun.plugin.oaid.GetOaidManager");

            Class<?> getOaidListenerCls = ReflectUtils.findClass("com.reyun.plugin.oaid.OaidResultCallback");
            // A missing class or a null context returns without calling back, so the caller's
            // attempt ends only by timeout.
            if (JsonValidator.isNull(oaidManagerCls)) {
                return;
            }

            if (!JsonValidator.isNotNull(context)) {
                return;
            }

            Method inst = oaidManagerCls.getDeclaredMethod("getInstance");
            Method getOaidMethod = oaidManagerCls.getDeclaredMethod("doGetOaid", Context.class, getOaidListenerCls);

            // Start of this single call; the success handler subtracts it to fill currentDuration.
            final long currentDurationStart = SystemClock.elapsedRealtime();

            // Only doGetSuccess and doGetFailed are acted on, and every invocation of the proxy
            // returns null.
            Object proxy = Proxy.newProxyInstance(getOaidListenerCls.getClassLoader(), new Class[]{getOaidListenerCls}, (proxy1, method, args) -> {
                try {
                    if (JsonValidator.isNotNull(method) && JsonValidator.isNotNull(args)) {
                        if ("doGetSuccess".equals(method.getName())) {
                            Object oaidResult = args[0];
                            Method getIDMethod = oaidResult.getClass().getMethod("getOaid");
                            String oaid = (String) getIDMethod.invoke(oaidResult);
                            // An empty OAID from doGetSuccess triggers neither callback, so that
                            // attempt waits out its timeout.
                            if (!TextUtils.isEmpty(oaid)) {
                                SdkLogger.debug("OaidManager", "getOaidByReflect invoke get success oaid:" + oaid);
                                OaidInfo oaidInfo = new OaidInfo();
                                oaidInfo.oaid = oaid;
                                // limitState is fixed to "close" on success; allDuration and
                                // attemptTimes are filled in later by the retry loop.
                                oaidInfo.limitState = "close";
                                oaidInfo.currentDuration = SystemClock.elapsedRealtime() - currentDurationStart;
                                if (iFetchCallback != null) {
                                    iFetchCallback.onSuccess(oaidInfo);
                                }
                            }
                        } else if ("doGetFailed".equals(method.getName())) {
                            String errMsg = "";
                            if (args != null && args.length > 0) {
                                // The first argument is turned into text by string concatenation,
                                // so a null argument becomes "null".
                                errMsg += args[0] + "";
                            }
                            if (iFetchCallback != null) {
                                iFetchCallback.onFailure("getOaidByReflect failed ,failed reason:" + errMsg);
                            }
                        }
                    }
                } catch (Exception e) {
                    // Errors while reading the result, such as a missing getOaid method, become
                    // onFailure for that attempt.
                    if (iFetchCallback != null) {
                        iFetchCallback.onFailure("getOaidByReflect invoke failed:" + e.getMessage());
                    }
                }
                return null;
            });

            Object oaidManagerInstance = inst.invoke(null);
            getOaidMethod.invoke(oaidManagerInstance, context, proxy);

        } catch (Exception e) {
            // Class lookup and invocation failures land here, including exceptions thrown by the
            // plugin itself, which Method.invoke wraps.
            SdkLogger.errorWithThrowable("OaidManager", "getOaidByReflect end err", e);
            if (iFetchCallback != null) {
                iFetchCallback.onFailure("getOaidByReflect end err:" + e.getMessage());
            }
        }
    }

    /**
     * Marks "oaid_first_call" ready only when the dependency exists and is still pending, so
     * repeated calls across attempts have no further effect.
     */
    private static void clearFirstCallFlag() {
        Dependency dep = SdkCore.getInstance().getDependencyManager().getDependency("oaid_first_call");
        if (dep != null && !dep.isReady()) {
            SdkCore.getInstance().getDependencyManager().markReady("oaid_first_call");
        }
    }

    /**
     * Availability means only that GetOaidManager can be found; the listener class and the methods
     * are resolved later in fetchOaidByReflect.
     */
    public boolean isPluginAvailable() {
        Class<?> oaidManagerCls = ReflectUtils.findClass("com.reyun.plugin.oaid.GetOaidManager");
        return JsonValidator.isNotNull(oaidManagerCls);
    }

    /**
     * Sets the plugin's OAIDLog.enable field to true; for a static field Field.set ignores the
     * object argument. Any failure is only logged.
     */
    private static void configOaidLogEnable() {
        try {
            Class<?> oaidLogCls = ReflectUtils.findClass("com.reyun.plugin.oaid.OAIDLog");
            Field enableField = oaidLogCls.getDeclaredField("enable");
            enableField.setAccessible(true);
            enableField.set(oaidLogCls, true);
        } catch (Exception e) {
            SdkLogger.errorWithThrowable("OaidManager", "configOAIDLogEnable error", e);
        }
    }

}
