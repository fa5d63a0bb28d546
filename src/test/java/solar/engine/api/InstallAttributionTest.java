/*
 * Exercises the SDK's install event and attribution request flow under Robolectric, against the
 * SdkBackend server that the SdkTestSupport rule starts for each test. Most tests call init(),
 * which registers an AttributionCallback that appends either the attribution JSON or the failure
 * code to the shared results list. They then move Robolectric's clock with advance or advanceUntil
 * so the SDK's timers fire, and inspect the requests the backend got on ATTR and the preferences
 * the SDK wrote. restart() keeps storage and reset() forgets it, so a test can check what survives
 * a new app start. The last tests build AttributionManager or DependencyProxy directly and use
 * latches to force overlapping threads.
 */
package solar.engine.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static solar.engine.api.SdkTestSupport.advance;
import static solar.engine.api.SdkTestSupport.advanceUntil;

import android.content.ComponentName;

import java.nio.charset.StandardCharsets;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.setting.SettingManager;
import app.tracking.AttributionManager;
import app.tracking.DeeplinkDurationParams;
import app.tracking.Dependency;
import app.tracking.DependencyProxy;
import app.tracking.HmacUtils;
import app.tracking.PlainDependency;
import app.tracking.SdkCore;
import app.tracking.TrackingEvent;
import com.reyun.solar.engine.tracker.EventType;
import com.google.android.finsky.externalreferrer.InstallReferrerServiceStandIn;
import com.reyun.solar.engine.utils.SharedPreferenceManager;
import sdkbackend.SdkBackend;

/** The install event once, then the attribution request, its retries and cache. */
@RunWith(RobolectricTestRunner.class)
public class InstallAttributionTest {
    /**
     * Path of the attribution endpoint on the backend; requests() counts what arrived there, and
     * polling tests compare those counts before and after moving the clock.
     */
    private static final String ATTR = "receiver/api/sdk/attr/v3";
    @Rule
    public final SdkTestSupport sdk = new SdkTestSupport();
    /**
     * Callbacks arrive on SDK threads while the test thread reads, hence the copy-on-write list; a
     * JSONObject entry means a delivered attribution and an Integer a failure code, so one
     * assertion checks both order and kind.
     */
    private final List<Object> results = new CopyOnWriteArrayList<>();

    /**
     * Needs a prior preInit on the same run; the config points every domain at the backend via
     * customDomain().
     */
    private void init() throws Exception {
        sdk.preInit();
        InitConfig config = sdk.customDomain().setAttributionCallback(new AttributionCallback() {
            @Override
            public void onAttribution(JSONObject attribution) {
                results.add(attribution);
            }

            @Override
            public void onFailure(int code) {
                results.add(code);
            }
        }).build();
        // sdk.init returns as soon as the first init code arrives, so comparing with List.of(0)
        // also requires that no other code came by then.
        assertEquals(List.of(0), sdk.init(config));
    }

    private static SharedPreferenceManager sp() {
        return SharedPreferenceManager.getInstance();
    }

    private static String distinctId() {
        return SdkCore.getInstance().getDistinctIdManager().getDistinctId();
    }

    private int requests() {
        return sdk.backend.received(ATTR).size();
    }

    /** Runs the clock until this many requests were sent and a retry timer is pending. */
    private boolean retryPendingAfter(int sent) throws InterruptedException {
        AttributionManager manager = SdkCore.getInstance().getAttributionManager();
        // Pending means the retry timer registered under the manager's current requestId is
        // running; requestId is null until the manager has started a request.
        boolean pending = advanceUntil(() -> requests() >= sent && manager.requestId != null
                && SdkCore.getInstance().getTimerManager().isRunning(manager.requestId));
        // Real time for the SDK's threads to finish handling the last answer, so the caller's next
        // requests() count is stable.
        Thread.sleep(200);
        return pending;
    }

    @Test
    public void installEventIsTrackedOnceWithReferrerAndStates() throws Exception {
        // Binding to the Play Store referrer service now returns InstallReferrerServiceStandIn,
        // whose first number the test later reads back as the referrer click timestamp (100).
        shadowOf(sdk.app).setComponentNameAndServiceForBindService(new ComponentName("com.android.vending",
                "com.google.android.finsky.externalreferrer.GetInstallReferrerService"),
                new InstallReferrerServiceStandIn("utm_source=test", 100, 200, "1.0", false));
        init();
        JSONObject install = sdk.awaitEvent("_appInstall");

        JSONObject custom = install.getJSONObject("custom_properties");
        assertEquals("1", custom.getString("install_type"));
        for (String key : new String[]{"sdk_set_up_time", "get_gaid_duration", "gaid_retry_times",
                "oaid_retry_times", "get_oaid_duration"}) {
            assertTrue(key, custom.has(key));
        }
        assertEquals("utm_source=test", install.getJSONObject("properties").getString("_install_referrer"));
        assertEquals(100, install.getJSONObject("properties").getLong("_referrer_click_timestamp_seconds"));
        assertTrue(sp().getBoolean("install_track", false));
        assertTrue(sp().getBoolean("install_send", false));
        // install_state only reaches 202 after the install upload's answer is handled, which needs
        // the clock to run.
        assertTrue(advanceUntil(() -> sp().getInt("install_state", 0) == 202));

        // Second start in this JVM: the backend still holds the first run's batches, so a count of
        // 1 below means the new run sent no second install event, while all four dependencies are
        // still released.
        SdkTestSupport.reset();
        sdk.seedMainProcess();
        init();
        advance(3000);
        assertEquals(1, sdk.events("_appInstall").size());
        for (String name : new String[]{"install_track", "install_report", "deferred_deeplink", "ipv6"}) {
            assertTrue(name, SdkCore.getInstance().getDependencyManager().getDependency(name).isReady());
        }
    }

    @Test
    public void failedInstallUploadStores102() throws Exception {
        // Every upload to the receiver gets HTTP 500, so the install upload fails and
        // install_state ends at 102 instead of 202.
        sdk.backend.answer("datareceiver/receive/v1/api", 500, "{}");
        init();
        assertTrue(advanceUntil(() -> sp().getInt("install_state", 0) == 102));
    }

    @Test
    public void attributionIsRequestedSignedCachedAndDelivered() throws Exception {
        // the install upload's result, and the refresh it starts, come after the attribution
        sdk.backend.delay("datareceiver/receive/v1/api", 1500);
        init();
        JSONObject stored = new JSONObject().put("channel_id", "7").put("ad_id", "a1");
        // Stored only after init, so the earliest requests may find nothing and a later poll
        // delivers it.
        sdk.backend.storeAttribution(distinctId(), stored);
        assertTrue(advanceUntil(() -> !results.isEmpty()));

        SdkBackend.Received request = sdk.backend.received(ATTR).get(0);
        assertEquals("POST", request.method);
        JSONObject body = new JSONObject(request.body);
        assertEquals("k-test", body.getString("_appkey"));
        assertEquals(2, body.getInt("_package_type"));
        // Rebuilds the signed text from the request's own fields, keys in alphabetical order
        // joined by &; the Sig header must be the lowercase hex HMAC-MD5 of it under HmacUtils'
        // key.
        String signed = "_appkey=k-test&_distinct_id=" + distinctId() + "&_distinct_id_type="
                + body.getString("_distinct_id_type") + "&_ts=" + body.getString("_ts");
        Mac mac = Mac.getInstance("HmacMD5");
        mac.init(new SecretKeySpec(HmacUtils.getHmacKey().getBytes(StandardCharsets.UTF_8), "HmacMD5"));
        assertEquals(HexFormat.of().formatHex(mac.doFinal(signed.getBytes(StandardCharsets.UTF_8))),
                request.header("Sig"));

        // One answer lands in three places: the callback, the attribution_cache preference and
        // getAttribution().
        assertEquals(stored.toString(), results.get(0).toString());
        assertEquals(stored.toString(), sp().getString("attribution_cache", ""));
        assertEquals(stored.toString(), SolarEngineApi.getInstance().getAttribution().toString());
        assertTrue(advanceUntil(() -> sp().getInt("install_state", 0) == 202));
        // Five more clock seconds must bring no second callback, so polling stopped once an
        // attribution arrived.
        advance(5000);
        assertEquals(1, results.size());

        int sent = requests();
        // Restart keeps preferences; the new run answers from attribution_cache in real time
        // (waitFor, no clock), and the unchanged request count shows it asked nothing.
        SdkTestSupport.restart();
        init();
        assertTrue(SdkTestSupport.waitFor(() -> results.size() == 2));
        advance(5000);
        assertEquals(2, results.size());
        assertEquals(sent, requests());
    }

    @Test
    public void attributionIsPolledEveryTwoThenTenSecondsUntilStored() throws Exception {
        init();
        // Traced timing: after 2 requests, 1500 ms brings none and 2100 ms one more, so the
        // interval is 2 s; by the 7th request it is 10 s (none after 9500 ms, the 8th after 10100
        // ms).
        assertTrue(retryPendingAfter(2));
        int sent = requests();
        advance(1500);
        assertEquals(sent, requests());
        advance(600);
        assertTrue(SdkTestSupport.waitFor(() -> requests() == sent + 1));
        assertTrue(retryPendingAfter(7));
        advance(9500);
        assertEquals(7, requests());
        advance(600);
        assertTrue(SdkTestSupport.waitFor(() -> requests() == 8));

        // Polling keeps going until the backend has an attribution for this distinct id; the next
        // poll then delivers it.
        sdk.backend.storeAttribution(distinctId(), new JSONObject().put("channel_id", "7"));
        assertTrue(advanceUntil(() -> !results.isEmpty()));
        assertEquals("7", ((JSONObject) results.get(0)).getString("channel_id"));
    }

    @Test
    public void attributionFailuresEndPolling() throws Exception {
        // Set before init so the manager reads it: three requests with no attribution end in
        // failure code 1002 and no fourth request.
        SettingManager.getInstance().settingData = new JSONObject().put("attRetryLimit", 3);
        init();
        assertTrue(advanceUntil(() -> !results.isEmpty()));
        assertEquals(List.of(1002), results);
        assertEquals(3, requests());

        SdkTestSupport.reset();
        sdk.seedMainProcess();
        results.clear();
        init();
        // Stored status 2001 is passed to onFailure as is, and no request follows in the next 6 s,
        // so that status ends polling too.
        sdk.backend.storeAttributionStatus(distinctId(), 2001);
        assertTrue(advanceUntil(() -> !results.isEmpty()));
        int sent = requests();
        advance(6000);
        assertEquals(List.of(2001), results);
        assertEquals(sent, requests());
    }

    @Test
    public void expiredWindowFailsWith1004AndCachedAttributionNeedsNoRequest() throws Exception {
        sdk.preInit();
        // First attribution request recorded 16 days ago (16 × 86 400 000 ms): the callback gets
        // 1004 and no request is sent.
        sp().putLong("first_request_attr_time", System.currentTimeMillis() - 16L * 86400000L);
        init();
        assertTrue(advanceUntil(() -> !results.isEmpty()));
        assertEquals(List.of(1004), results);
        assertEquals(0, requests());

        SdkTestSupport.reset();
        sdk.seedMainProcess();
        results.clear();
        sdk.preInit();
        // A cached attribution from an earlier run is delivered on init without any request, even
        // after three clock seconds.
        sp().putString("attribution_cache", "{\"channel_id\":\"9\"}");
        init();
        assertTrue(SdkTestSupport.waitFor(() -> !results.isEmpty()));
        assertEquals("9", ((JSONObject) results.get(0)).getString("channel_id"));
        advance(3000);
        assertEquals(0, requests());
    }

    /** An answer, or a failure, that comes while another answer is still in the callback is not handed over. */
    @Test
    public void overlappingAnswersReachTheCallbackOnce() throws Exception {
        sdk.preInit();
        // A manager built apart from SdkCore, so no polling or timers interfere; only its callback
        // dispatch is tested.
        AttributionManager manager = new AttributionManager();
        CountDownLatch entered = new CountDownLatch(1);
        CountDownLatch release = new CountDownLatch(1);
        // onAttribution signals entered and then blocks up to 2 s, which holds the first delivery
        // open while the test thread sends more.
        manager.init(new AttributionManager.AttributionCallback() {
            @Override
            public void onAttribution(JSONObject attribution) {
                results.add(attribution);
                entered.countDown();
                try {
                    release.await(2, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }

            @Override
            public void onFailure(int code) {
                results.add(code);
            }
        });
        JSONObject answer = new JSONObject().put("channel_id", "514");
        Thread first = new Thread(() -> manager.saveAttribution(answer));
        first.start();
        assertTrue(entered.await(5, TimeUnit.SECONDS));
        // Both calls happen while the first thread is still inside onAttribution; since onFailure
        // also writes to results, a single entry proves neither the second answer nor the failure
        // reached the callback.
        manager.saveAttribution(answer);
        manager.notifyFailure(1002, null);
        release.countDown();
        first.join();
        assertEquals(List.of(answer), results);
    }

    @Test
    public void pauseCancelsTheRetryAndResumePollsAgain() throws Exception {
        init();
        assertTrue(retryPendingAfter(2));
        // Pausing while a retry is pending must stop requests entirely; after resume, polling
        // starts again and picks up the attribution stored meanwhile.
        SdkCore.getInstance().pauseAllTimers();
        int sent = requests();
        advance(5000);
        assertEquals(sent, requests());

        sdk.backend.storeAttribution(distinctId(), new JSONObject().put("channel_id", "7"));
        SdkCore.getInstance().resumeAllTimers();
        assertTrue(advanceUntil(() -> !results.isEmpty()));
        assertTrue(requests() > sent);
        assertEquals("7", ((JSONObject) results.get(0)).getString("channel_id"));
    }

    /** A listener asked for with no event, and a listener added while a dependency notifies. */
    @Test
    public void dependencyListenersWithoutAnEventAndAddedDuringANotice() throws Exception {
        // Built not ready; requesting with a null event must still register the listener, which
        // runs once after setReady(true) and notifyListeners().
        Dependency link = new DeeplinkDurationParams("deferred_deeplink", false);
        new DependencyProxy(new ConcurrentHashMap<>(Map.of("deferred_deeplink", link))).requestDependencies(null, results::add);
        link.setReady(true);
        link.notifyListeners();
        assertEquals(1, results.size());

        CountDownLatch applying = new CountDownLatch(1);
        CountDownLatch go = new CountDownLatch(1);
        // Ready from the start, but applyTo blocks until go opens, so notifyListeners on the
        // notifier thread stays inside the notice while the adder asks for a listener.
        Dependency slow = new PlainDependency("slow", true) {
            @Override
            public void applyTo(TrackingEvent event) {
                applying.countDown();
                try {
                    go.await(5, TimeUnit.SECONDS);
                } catch (InterruptedException ignored) {
                }
            }
        };
        DependencyProxy proxy = new DependencyProxy(new ConcurrentHashMap<>(Map.of("slow", slow)));
        TrackingEvent event = new TrackingEvent(EventType.TRACK_EVENT_TYPE_CUSTOM_EVENT, null);
        event.setEventId("e1");
        proxy.requestDependencies(event, results::add);
        Thread notifier = new Thread(slow::notifyListeners);
        Thread adder = new Thread(() -> proxy.requestDependenciesWithKey("k", results::add));
        // Daemon threads so a thread stuck on a lock cannot keep the JVM from exiting if the test
        // fails.
        notifier.setDaemon(true);
        adder.setDaemon(true);
        notifier.start();
        assertTrue(applying.await(5, TimeUnit.SECONDS));
        adder.start();
        // Waits at most 300 × 10 ms of real time for the adder to block (waiting on the notifier)
        // or to finish.
        for (int i = 0; i < 300 && adder.isAlive() && adder.getState() != Thread.State.BLOCKED; i++) {
            Thread.sleep(10);
        }
        go.countDown();
        notifier.join(3000);
        adder.join(3000);
        assertFalse(notifier.isAlive() || adder.isAlive());
        // The count includes the first section's entry, so the two requests on the proxy together
        // added one more; both threads must also have ended within 3 s.
        assertEquals(2, results.size());
    }
}
