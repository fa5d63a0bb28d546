/*
 * Drives the SolarEngineApi singleton under Robolectric and checks the JSON events reported by the
 * SdkTestSupport rule. Most tests call initWithCustomDomain and settle, make calls, then await
 * events by name. They read top-level fields, the properties object for keys the SDK sets, and
 * custom_properties for values the caller passed. Tests whose state must outlive a restart call
 * preInit and restart on the rule.
 */
package solar.engine.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.tracking.SdkCore;
import com.reyun.solar.engine.infos.PresetEventType;
import com.reyun.solar.engine.tracker.EventType;
import com.reyun.solar.engine.tracker.SEUserDeleteType;
import com.reyun.solar.engine.tracker.TrackEvent;
import com.reyun.solar.engine.utils.SharedPreferenceManager;
import model.AdClickEventModel;
import model.AdImpressionEventModel;
import model.AppReEngagementEventModel;
import model.AttrEventModel;
import model.CustomEventModel;
import model.LoginEventModel;
import model.OrderEventModel;
import model.PurchaseEventModel;
import model.RegisterEventModel;
import model.SeCustomFirstEventModel;

/** The public track, profile, property and identity calls, as uploaded. */
@RunWith(RobolectricTestRunner.class)
public class SolarEngineEventsTest {
    /**
     * JUnit wraps every test in this rule; the app context, init helpers and per-name event lists
     * are all reached through it.
     */
    @Rule
    public final SdkTestSupport sdk = new SdkTestSupport();
    private final SolarEngineApi api = SolarEngineApi.getInstance();

    /**
     * Tracks one event of each kind with the same custom JSON c, plus a repeated first event and
     * two null models. It then checks each kind's properties keys, that c lands in
     * custom_properties, and that each name is uploaded exactly once.
     */
    @Test
    public void eachKindIsUploadedOnceWithTheKeysItsFactorySets() throws Exception {
        sdk.initWithCustomDomain();
        sdk.settle();
        JSONObject c = new JSONObject().put("c", "x");
        AttrEventModel attr = new AttrEventModel();
        attr.customProperties = c;
        AppReEngagementEventModel reEngagement = new AppReEngagementEventModel();
        reEngagement.sedpLink = "link";
        reEngagement.customProperties = c;
        api.trackCustomEvent(new CustomEventModel("buy", c, new JSONObject().put("p", 1)));
        api.trackAppLogin(new LoginEventModel("phone", "ok", c));
        api.trackAppRegister(new RegisterEventModel("mail", "ok", c));
        api.trackAdImpression(new AdImpressionEventModel("pf", "med", "app", "ad", 1, 2.5, "USD", true, c));
        api.trackAdClick(new AdClickEventModel("pf", "med", "ad", 1, c));
        api.trackOrder(new OrderEventModel("o1", 9.5, "USD", "card", "ok", c));
        api.trackPurchase(new PurchaseEventModel("o2", 9.5, "USD", "card", "p1", "pen", 1, 1, "", c));
        api.trackAttr(attr);
        api.trackAppReEngagement(reEngagement);
        // The repeat reuses check id chk, so it must be dropped: the count loop below expects a
        // single first event.
        api.trackFirstEvent(new SeCustomFirstEventModel("first", "chk", c, null));
        api.trackFirstEvent(new SeCustomFirstEventModel("first", "chk", c, null));
        api.trackAbTestShunt("e1", "g1", 1);
        // Null models must neither throw nor upload, or _adClick and buy would each be counted
        // twice below.
        api.trackAdClick(null);
        api.trackCustomEvent(null);

        // Each row is an event name followed by the keys its properties must hold; the first row
        // has only its name, so no properties key is checked for it.
        Object[][] kinds = {
                {"buy", "p"}, {"_appLogin", "_login_type", "_status"}, {"_appRegister", "_reg_type", "_status"},
                {"_appImpression", "_ad_platform", "_mediation_platform", "_ad_appid", "_ad_id", "_ad_type",
                        "_ad_ecpm", "_currency_type", "_is_rendered"},
                {"_adClick", "_ad_platform", "_mediation_platform", "_ad_id", "_ad_type"},
                {"_appOrder", "_order_id", "_pay_amount", "_currency_type", "_pay_type", "_status"},
                {"_appPurchase", "_order_id", "_pay_amount", "_currency_type", "_pay_type", "_product_id",
                        "_product_name", "_product_num", "_pay_status", "_fail_reason"},
                {"_appAttr", "_is_attr", "_adnetwork", "_sub_channel", "_adcampaign_id", "_attribution_platform"},
                {"_appReEngagement", "_sedp_link"}, {"first"},
                {"_abTestingShunt", "_experiment_id", "_experiment_group_id", "_experiment_status"}};
        for (Object[] kind : kinds) {
            String name = (String) kind[0];
            JSONObject event = sdk.awaitEvent(name);
            for (int i = 1; i < kind.length; i++) {
                assertTrue(name + " lacks " + kind[i], event.getJSONObject("properties").has((String) kind[i]));
            }
            // trackAbTestShunt is given no custom JSON, so custom_properties is checked only for
            // the other kinds.
            if (!name.equals("_abTestingShunt")) {
                assertEquals(name, "x", event.getJSONObject("custom_properties").getString("c"));
            }
        }
        // Lets 5000 ms more pass before counting, so a late second upload of any kind would raise
        // its count to 2.
        SdkTestSupport.advance(5000);
        for (Object[] kind : kinds) {
            assertEquals((String) kind[0], 1, sdk.events((String) kind[0]).size());
        }
        // The model's second JSON argument becomes custom_properties (c = x) and the third becomes
        // properties, so p = 1 is read from properties.
        assertEquals(1, sdk.awaitEvent("buy").getJSONObject("properties").getInt("p"));
        // An AttrEventModel with only customProperties set is still uploaded with _is_attr true.
        assertTrue(sdk.awaitEvent("_appAttr").getJSONObject("properties").getBoolean("_is_attr"));
        // Nothing was written under the attribution cache key here, so getAttribution stays null
        // after init.
        assertNull(api.getAttribution());
    }

    /**
     * finishEvent sends the time since startEvent as _duration; the exact 1500 needs advance to
     * move the clock the SDK reads.
     */
    @Test
    public void timedEventsCarryTheirDuration() throws Exception {
        sdk.initWithCustomDomain();
        sdk.settle();
        api.startEvent("lvl");
        SdkTestSupport.advance(1500);
        api.finishEvent("lvl", new JSONObject().put("k", 1));
        // A timer event whose name was never started sends no _duration but keeps its custom JSON.
        api.trackTimerEvent(new TrackEvent(EventType.TRACK_EVENT_TYPE_TIMER_EVENT, "cold", null, null,
                new JSONObject().put("t", 2)));

        JSONObject lvl = sdk.awaitEvent("lvl");
        assertEquals(1500, lvl.getJSONObject("properties").getLong("_duration"));
        assertEquals(1, lvl.getJSONObject("custom_properties").getInt("k"));
        JSONObject cold = sdk.awaitEvent("cold");
        assertFalse(cold.getJSONObject("properties").has("_duration"));
        assertEquals(2, cold.getJSONObject("custom_properties").getInt("t"));
    }

    /**
     * Each profile call is uploaded as an event named after the call, with _type userset and no
     * _si field.
     */
    @Test
    public void userProfileCallsAreUploadedAsUserSetEvents() throws Exception {
        sdk.initWithCustomDomain();
        JSONObject age = new JSONObject().put("age", 3);
        api.userInit(age);
        api.userUpdate(age);
        api.userAdd(age);
        api.userAppend(age);
        api.userUnset("a", "b");
        api.userDelete(SEUserDeleteType.DELETE_BY_ACCOUNTID);

        for (String type : List.of("userInit", "userUpdate", "userAdd", "userAppend", "userUnset")) {
            JSONObject event = sdk.awaitEvent(type);
            assertEquals("userset", event.getString("_type"));
            assertFalse(event.has("_si"));
            JSONObject custom = event.getJSONObject("custom_properties");
            // Every userset event carries two keys beyond the caller's. So age alone gives 3 keys,
            // and userUnset("a", "b"), which sends each name with an empty string, gives 4.
            assertEquals(type.equals("userUnset") ? "" : 3, custom.get(type.equals("userUnset") ? "a" : "age"));
            assertEquals(type.equals("userUnset") ? 4 : 3, custom.length());
        }
        // userDelete by account id becomes userDeleteByAccountId with no custom_properties object.
        assertFalse(sdk.awaitEvent("userDeleteByAccountId").has("custom_properties"));
    }

    /**
     * Twenty back-to-back userUpdate calls must get _ts stamps that never go backwards in call
     * order.
     */
    @Test
    public void backToBackCallsAreStampedInCallOrder() throws Exception {
        sdk.initWithCustomDomain();
        sdk.settle();
        for (int i = 0; i < 20; i++) {
            api.userUpdate(new JSONObject().put("step", i));
        }
        assertTrue(SdkTestSupport.advanceUntil(() -> sdk.events("userUpdate").size() >= 20));
        // Indexed by each event's step value, so arrival order does not matter. A step that never
        // arrived keeps 0 and fails the > 0 check; for step 19 this follows from stamps[18] <=
        // stamps[19].
        long[] stamps = new long[20];
        for (JSONObject update : sdk.events("userUpdate")) {
            stamps[update.getJSONObject("custom_properties").getInt("step")] = update.getLong("_ts");
        }
        for (int i = 1; i < 20; i++) {
            assertTrue("step " + i, stamps[i - 1] > 0 && stamps[i - 1] <= stamps[i]);
        }
    }

    /**
     * Check ids g-a, g-a and g-b are sent with n = 0, 1 and 2. Only n 0 and 2 may upload, so the
     * first g-a is kept and its immediate repeat is dropped.
     */
    @Test
    public void aRepeatedFirstEventCheckIdIsDroppedWhenCalledBackToBack() throws Exception {
        sdk.initWithCustomDomain();
        sdk.settle();
        String[] checkIds = {"g-a", "g-a", "g-b"};
        for (int i = 0; i < checkIds.length; i++) {
            api.trackFirstEvent(new SeCustomFirstEventModel("first", checkIds[i], new JSONObject().put("n", i), null));
        }
        assertTrue(SdkTestSupport.advanceUntil(() -> sdk.events("first").size() >= 2));
        SdkTestSupport.advance(5000);
        Set<Integer> uploaded = new TreeSet<>();
        for (JSONObject first : sdk.events("first")) {
            uploaded.add(first.getJSONObject("custom_properties").getInt("n"));
        }
        assertEquals(2, sdk.events("first").size());
        assertEquals(Set.of(0, 2), uploaded);
    }

    /**
     * One super property is set before preInit and seven after it, then the SDK is restarted and
     * inited. All eight must reach custom_properties of a later event.
     */
    @Test
    public void superPropertiesGoOnEveryLaterEventUntilUnsetOrCleared() throws Exception {
        api.setStringSuperProperty(sdk.app, "plan", "gold");
        sdk.preInit();
        api.setIntSuperProperty(sdk.app, "i", 1);
        api.setLongSuperProperty(sdk.app, "l", 2L);
        api.setFloatSuperProperty(sdk.app, "f", 1.5f);
        api.setDoubleSuperProperty(sdk.app, "d", 2.5);
        api.setBooleanSuperProperty(sdk.app, "b", true);
        api.setJsonArraySuperProperty(sdk.app, "a", new JSONArray().put(1));
        api.setJsonObjectSuperProperty(sdk.app, "o", new JSONObject().put("k", 1));
        SdkTestSupport.restart();
        sdk.initWithCustomDomain();
        sdk.settle();

        api.trackCustomEvent(new CustomEventModel("e1", null, null));
        JSONObject custom = sdk.awaitEvent("e1").getJSONObject("custom_properties");
        for (String key : List.of("plan", "i", "l", "f", "d", "b", "a", "o")) {
            assertTrue(key, custom.has(key));
        }
        assertEquals("gold", custom.getString("plan"));
        // Unsetting one key drops only that key; i is still sent on e2.
        api.unsetSuperProperty(sdk.app, "plan");
        api.trackCustomEvent(new CustomEventModel("e2", null, null));
        custom = sdk.awaitEvent("e2").getJSONObject("custom_properties");
        assertFalse(custom.has("plan"));
        assertTrue(custom.has("i"));
        // After clearing, an event with no custom JSON has no custom_properties key at all rather
        // than an empty object.
        api.clearSuperProperties(sdk.app);
        api.trackCustomEvent(new CustomEventModel("e3", null, null));
        assertFalse(sdk.awaitEvent("e3").has("custom_properties"));
    }

    /**
     * Before init a null event type is ignored, as the single pending task shows, and
     * getPresetProperties is null. After init the install event carries x, not y.
     */
    @Test
    public void presetInstallPropertiesAndPresetPropertiesRead() throws Exception {
        api.setPresetEventProperties(null, new JSONObject().put("src", "y"));
        api.setPresetEventProperties(PresetEventType.AppInstall, new JSONObject().put("src", "x"));
        assertEquals(1, SdkCore.getInstance().pendingInitTasks.size());
        assertNull(api.getPresetProperties());

        sdk.initWithCustomDomain();
        assertEquals("x", sdk.awaitEvent("_appInstall").getJSONObject("custom_properties").getString("src"));
        JSONObject preset = api.getPresetProperties();
        assertEquals(api.getDistinctId(), preset.getString("_distinct_id"));
        // Robolectric reports robolectric as the device model.
        assertEquals("robolectric", preset.getString("_device_model"));
    }

    /**
     * Attribution written under the cache key between preInit and init is returned by
     * getAttribution and compared as a JSON string.
     */
    @Test
    public void identityCallsAndAttributionRead() throws Exception {
        assertNull(api.getAttribution());
        sdk.preInit();
        JSONObject attribution = new JSONObject().put("channel", "c1");
        SharedPreferenceManager.getInstance().putString("attribution_cache", attribution.toString());
        sdk.initWithCustomDomain();
        sdk.settle();
        assertEquals(attribution.toString(), String.valueOf(api.getAttribution()));

        // login sets the account id, stores it under account_id and stamps later events with
        // _account_id; logout resets it to the empty string.
        api.login("acc-1");
        assertEquals("acc-1", api.getAccountId());
        assertEquals("acc-1", SharedPreferenceManager.getInstance().getString("account_id", null));
        api.trackCustomEvent(new CustomEventModel("in", null, null));
        assertEquals("acc-1", sdk.awaitEvent("in").getString("_account_id"));
        api.logout();
        assertEquals("", api.getAccountId());
        api.setVisitorId("v-1");
        assertEquals("v-1", api.getVisitorId());

        // The distinct id must be non-empty and unchanged after a restart and a new init.
        String distinctId = api.getDistinctId();
        assertFalse(distinctId.isEmpty());
        SdkTestSupport.restart();
        sdk.initWithCustomDomain();
        assertEquals(distinctId, api.getDistinctId());
    }

    /**
     * The UMENG_CHANNEL meta-data value is sent as _channel until setChannel replaces it for later
     * events.
     */
    @Test
    public void channelAndGdprArea() throws Exception {
        Bundle metaData = new Bundle();
        metaData.putString("UMENG_CHANNEL", "store");
        shadowOf(sdk.app.getPackageManager()).getInternalMutablePackageInfo(sdk.app.getPackageName())
                .applicationInfo.metaData = metaData;
        sdk.initWithCustomDomain();
        sdk.settle();
        api.trackCustomEvent(new CustomEventModel("before", null, null));
        assertEquals("store", sdk.awaitEvent("before").getJSONObject("properties").getString("_channel"));

        api.setChannel("ch-9");
        api.trackCustomEvent(new CustomEventModel("after", null, null));
        assertEquals("ch-9", sdk.awaitEvent("after").getJSONObject("properties").getString("_channel"));

        // canReportIds starts true and turns false after setGdprArea(true).
        assertTrue(SdkCore.getInstance().canReportIds());
        api.setGdprArea(true);
        assertFalse(SdkCore.getInstance().canReportIds());
    }
}
