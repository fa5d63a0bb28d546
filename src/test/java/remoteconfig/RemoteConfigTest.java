/*
 * Drives the remote config client end to end against a local test backend. start resets the shared
 * singletons and seeds combination c1 holding P1 and P2. init routes every domain to that backend
 * through stored settings before SDK init, and fetch and fetchAll turn the callback API into
 * blocking calls. Each test then checks the body sent to rule/config/get, what lands in shared
 * preferences, how server values merge over defaults, and the _sdkRecord and _abTestingShunt
 * events uploaded along the way. setUp and tearDown bracket every test with start and stop because
 * all of this state is process-wide.
 */
package remoteconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static solar.engine.api.SdkTestSupport.APP_KEY;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.reyun.solar.engine.utils.SharedPreferenceManager;
import remoteconfig2.RemoteConfigParser;
import solar.engine.api.InitConfig;
import solar.engine.api.SdkTestSupport;
import solar.engine.api.SolarEngineApi;

/** Remote config jobs 1-10 against the backend stand-in, the SDK routed by its settings. */
@RunWith(RobolectricTestRunner.class)
public class RemoteConfigTest {
    /**
     * P1 has from 1 and P2 has from 2. The tests show P1's entity_id e1 going to group_id_list,
     * and only P2's group and entity pair reaching experiments_group_id_list and
     * experiment_history.
     */
    static final String P1 = "{name:'color',type:1,value:'red',from:1,group_id:'g1',entity_id:'e1',"
            + "subject_name:'user',subject_value:'s1',status:1}";
    static final String P2 = "{name:'btn',type:1,value:'big',from:2,group_id:'exp7',entity_id:'v2',"
            + "subject_name:'user',subject_value:'s2',status:3}";
    /**
     * Defaults give color as type 1 text "blue" and limit as type 2 number 5. A server entry
     * overrides color, but limit stays 5 unless the server also sends it.
     */
    static final String DEFAULTS = "[{name:'color',type:1,value:'blue'},{name:'limit',type:2,value:5}]";

    private SdkTestSupport sdk;
    /**
     * The manager is a singleton; the state it works from lives in RemoteConfigState,
     * RemoteConfigParser and RemoteConfigReporter, which start resets by hand.
     */
    private final RemoteConfigManager rc = RemoteConfigManager.getInstance();

    @Before
    public void setUp() throws Exception {
        sdk = start();
    }

    @After
    public void tearDown() throws Exception {
        sdk.stop();
    }

    /** Fresh SDK and remote-config state (reported shunt keys live in the fresh preferences); the stand-in holds c1, P1, P2. */
    public static SdkTestSupport start() throws Exception {
        // These singletons outlive each test, so without this reset a previous test's enabled
        // flag, app key, custom ids, properties or parsed defaults would carry into the next one.
        RemoteConfigState state = RemoteConfigState.getInstance();
        state.enabled = false;
        state.appKey = null;
        state.eventCustomId = state.customId = state.userCustomId = null;
        state.eventProperties = state.userProperties = null;
        RemoteConfigParser.getInstance().configArray = null;
        RemoteConfigReporter.getInstance().infoList.clear();
        SdkTestSupport sdk = SdkTestSupport.start();
        // Seeding happens after the SDK has started so the backend exists; every fetch answers
        // combination c1 with both params until a test stores something else.
        sdk.backend.storeRemoteConfig("c1", new JSONArray("[" + P1 + "," + P2 + "]"));
        return sdk;
    }

    /** Pre-init, settings routing every domain to the stand-in (no custom domain), init; the codes answered. */
    public static List<Integer> init(SdkTestSupport sdk, boolean remoteConfig) throws Exception {
        // The settings are written after preInit and before init so that init reads them and sends
        // rule, receiver and SDK-log traffic to the local backend. The tests expect the returned
        // list to be a single 0.
        sdk.preInit();
        String url = sdk.backend.baseUrl();
        SharedPreferenceManager.getInstance().putString("setting_data", new JSONObject().put("ruleDomain", url)
                .put("receiverDomain", url).put("receiverSDKLogDomain", url).toString());
        return sdk.init(new InitConfig.SdkConfigBuilder().setRemoteConfigEnabled(remoteConfig).build());
    }

    public static Object fetch(String key) throws InterruptedException {
        // The callback completes the future on whatever thread the manager answers on. waitFor
        // polls isDone, then getNow(null) returns the answer, which is itself null for an absent
        // key.
        CompletableFuture<Object> answer = new CompletableFuture<>();
        RemoteConfigManager.getInstance().fetchRemoteConfig(key, answer::complete);
        assertTrue(SdkTestSupport.waitFor(answer::isDone));
        return answer.getNow(null);
    }

    static JSONObject fetchAll() throws InterruptedException {
        CompletableFuture<Object> answer = new CompletableFuture<>();
        RemoteConfigManager.getInstance().fetchAllRemoteConfig(answer::complete);
        assertTrue(SdkTestSupport.waitFor(answer::isDone));
        // The all-config answer is a JSONObject, so the cast fails loudly if the callback delivers
        // anything else.
        return (JSONObject) answer.getNow(null);
    }

    private JSONObject body(int index) throws Exception {
        // The index counts requests to rule/config/get in arrival order, so body(1) is the second
        // fetch's request.
        return new JSONObject(sdk.backend.received("rule/config/get").get(index).body);
    }

    /** custom_properties of the uploaded log records of this type. */
    private List<JSONObject> records(int type) {
        List<JSONObject> found = new ArrayList<>();
        // Upload records arrive as _sdkRecord events. record_type inside custom_properties tells
        // 20003 records from 20027 records, and events without custom_properties are skipped.
        for (JSONObject event : sdk.events("_sdkRecord")) {
            JSONObject record = event.optJSONObject("custom_properties");
            if (record != null && record.optInt("record_type") == type) {
                found.add(record);
            }
        }
        return found;
    }

    private List<JSONObject> awaitRecords(int type, int count) throws InterruptedException {
        // The wait's outcome is ignored, so callers get whatever arrived within the timeout and
        // check the count themselves.
        SdkTestSupport.waitFor(() -> records(type).size() >= count);
        return records(type);
    }

    private static String pref(String key) {
        return SharedPreferenceManager.getInstance().getString(key, null);
    }

    private void defaults() throws Exception {
        rc.setDefaultConfig(new JSONArray(DEFAULTS));
    }

    @Test
    public void initWithRemoteConfigOnEnablesTheClientForTheAppKey() throws Exception {
        // With nothing fetched and no defaults set, reading all gives an empty object rather than
        // null once remote config is on.
        assertEquals(List.of(0), init(sdk, true));

        assertTrue(RemoteConfigState.getInstance().enabled);
        assertEquals(APP_KEY, RemoteConfigState.getInstance().getAppKey());
        assertEquals("{}", rc.getAllRemoteConfig().toString());
    }

    @Test
    public void remoteConfigOffSendsNoRequestAnswersNoCallbackAndReadsNull() throws Exception {
        assertEquals(List.of(0), init(sdk, false));
        defaults();
        List<Object> answers = new ArrayList<>();
        rc.fetchRemoteConfig("color", answers::add);
        rc.fetchAllRemoteConfig(answers::add);
        // A fixed sleep is used because the point is that nothing arrives: after 500 ms no
        // callback has run, no request reached the backend, and reads give null even though
        // defaults are set.
        Thread.sleep(500);

        assertEquals(List.of(), answers);
        assertEquals(0, sdk.backend.received("rule/config/get").size());
        assertNull(rc.getRemoteConfigValue("color"));
        assertNull(rc.getAllRemoteConfig());
    }

    @Test
    public void fetchOneSendsTheBodyStoresTheResultAndSendsTheHistoryNext() throws Exception {
        init(sdk, true);

        // The first request carries an empty _combination_id and neither experiment_history nor
        // _custom_id. The answer is saved whole under reciever_result, c1 under combination_id,
        // and the entity ids split by from into the two group id lists.
        assertEquals("red", fetch("color"));
        assertEquals(1, sdk.backend.received("rule/config/get").size());
        assertEquals("POST", sdk.backend.received("rule/config/get").get(0).method);
        JSONObject first = body(0);
        assertEquals(APP_KEY, first.getString("_appkey"));
        assertEquals("sdk", first.getString("_source_type"));
        assertTrue(first.has("_distinct_id_type") && first.has("_uuid"));
        assertEquals(1, first.getInt("_platform"));
        assertEquals("", first.getString("_combination_id"));
        assertFalse(first.has("experiment_history") || first.has("_custom_id"));
        JSONObject data = new JSONObject(pref("reciever_result"));
        assertEquals("c1", data.getString("_combination_id"));
        assertEquals(2, data.getJSONArray("params").length());
        assertEquals("c1", pref("combination_id"));
        assertEquals("e1", pref("group_id_list"));
        assertEquals("v2", pref("experiments_group_id_list"));

        // The second request sends c1 back, and its experiment history holds only P2's group and
        // entity.
        assertEquals(null, fetch("absent"));
        JSONObject second = body(1);
        assertEquals("c1", second.getString("_combination_id"));
        assertEquals("[{\"entity_id\":\"v2\",\"group_id\":\"exp7\"}]", second.getJSONArray("experiment_history").toString());
    }

    @Test
    public void fetchWithoutCombinationIdStoresNothingAndEmptyParamsKeepTheResult() throws Exception {
        init(sdk, true);
        defaults();
        // A result with a null combination id is not stored, so color falls back to the default
        // "blue".
        sdk.backend.storeRemoteConfig(null, new JSONArray("[" + P1 + "]"));
        assertEquals("blue", fetch("color"));
        assertNull(pref("reciever_result"));
        assertNull(pref("combination_id"));

        sdk.backend.storeRemoteConfig("c1", new JSONArray("[" + P1 + "]"));
        assertEquals("red", fetch("color"));
        String stored = pref("reciever_result");
        // An empty params list for c2 updates combination_id but leaves reciever_result as it was.
        // So color still reads "red" from c1's stored answer, limit comes from the defaults, and
        // absent gives null.
        sdk.backend.storeRemoteConfig("c2", new JSONArray());
        assertEquals("red", fetch("color"));
        assertEquals(5, fetch("limit"));
        assertNull(fetch("absent"));
        assertEquals(stored, pref("reciever_result"));
        assertEquals("c2", pref("combination_id"));
    }

    @Test
    public void bothGroupIdListsAreWrittenEmptyWithoutEntries() throws Exception {
        init(sdk, true);
        // Both lists start as "old" to prove that an answer whose only entry has from 3 and no
        // group_id overwrites them with empty text.
        SharedPreferenceManager.getInstance().putString("group_id_list", "old");
        SharedPreferenceManager.getInstance().putString("experiments_group_id_list", "old");
        sdk.backend.storeRemoteConfig("c3", new JSONArray("[{name:'x',type:1,value:'y',from:3,entity_id:'e9'}]"));

        assertEquals("y", fetch("x"));
        assertEquals("", pref("group_id_list"));
        assertEquals("", pref("experiments_group_id_list"));
    }

    @Test
    public void fetchAllAnswersServerEntriesOverDefaults() throws Exception {
        init(sdk, true);
        defaults();

        JSONObject all = fetchAll();
        // Server "red" replaces default "blue", btn is added and limit keeps its default; the
        // expected string also pins down the key order of the merge.
        assertEquals("{\"color\":\"red\",\"btn\":\"big\",\"limit\":5}", all.toString());
        assertEquals("", body(0).getString("_combination_id"));
    }

    @Test
    public void networkErrorAnswersStoredValuesThenDefaultsAndSends20003() throws Exception {
        init(sdk, true);
        defaults();
        // A 500 before anything is stored leaves only the defaults, so color reads "blue".
        sdk.backend.answer("rule/config/get", 500, "down");
        assertEquals("blue", fetch("color"));
        sdk.backend.clearAnswer("rule/config/get");
        sdk.backend.storeRemoteConfig("c1", new JSONArray("[" + P1 + "]"));
        assertEquals("red", fetch("color"));
        // Once c1 with P1 is stored, later failures answer from the stored result: "red" for
        // color, 5 for limit from the defaults, and fetchAll merges both.
        sdk.backend.answer("rule/config/get", 500, "down");

        assertEquals("red", fetch("color"));
        assertEquals(5, fetch("limit"));
        assertEquals("{\"color\":\"red\",\"limit\":5}", fetchAll().toString());
        JSONObject error = null;
        // Four calls here hit a 500 (the first fetch, then color, limit and fetchAll), and each
        // sends a 20003 record; the loop keeps the last record whose param_key is color.
        for (JSONObject record : awaitRecords(20003, 4)) {
            error = record.getString("param_key").equals("color") ? record : error;
        }
        // The message ends with the status code and body of the failed response, and the record
        // names the full endpoint and the app key.
        assertTrue(error.getString("record_msg"), error.getString("record_msg").endsWith(",statusCode:500,data:down"));
        assertEquals(sdk.backend.baseUrl() + "rule/config/get", error.getString("user_domain"));
        assertEquals(APP_KEY, error.getString("user_appkey"));
    }

    @Test
    public void readOneAnswersServerTextThenTypedDefaultThenNull() throws Exception {
        init(sdk, true);
        defaults();
        sdk.backend.storeRemoteConfig("c1", new JSONArray("[" + P1 + ",{name:'limit',type:2,value:7,from:1}]"));
        // Before any fetch the typed default 5 comes back. After the fetch the server's limit
        // comes back as the text "7", not as a number.
        assertEquals(5, rc.getRemoteConfigValue("limit"));
        fetch("color");

        assertEquals("red", rc.getRemoteConfigValue("color"));
        assertEquals("7", rc.getRemoteConfigValue("limit"));
        assertNull(rc.getRemoteConfigValue("absent"));
    }

    @Test
    public void readAllMergesServerEntriesOverDefaults() throws Exception {
        init(sdk, true);
        defaults();
        assertEquals("{\"color\":\"blue\",\"limit\":5}", rc.getAllRemoteConfig().toString());
        fetch("color");

        assertEquals("{\"color\":\"red\",\"btn\":\"big\",\"limit\":5}", rc.getAllRemoteConfig().toString());
    }

    @Test
    public void defaultsKeepEntriesWhoseValueMatchesTheTypeAndEachCallReplacesTheSet() throws Exception {
        init(sdk, true);
        // Only entries whose value has the declared type are kept: s (type 1, text), i (type 2,
        // whole number), b (type 3, boolean) and j (type 4, object). s2, i2, i3, b2, j2, the type
        // 5 entry n and the typeless m are all dropped.
        rc.setDefaultConfig(new JSONArray("[{name:'s',type:1,value:'t'},{name:'s2',type:1,value:1},"
                + "{name:'i',type:2,value:3},{name:'i2',type:2,value:'3'},{name:'i3',type:2,value:1.5},"
                + "{name:'b',type:3,value:true},{name:'b2',type:3,value:'true'},"
                + "{name:'j',type:4,value:{k:1}},{name:'j2',type:4,value:'{}'},{name:'n',type:5,value:'x'},{name:'m',value:'x'}]"));
        assertEquals("{\"s\":\"t\",\"i\":3,\"b\":true,\"j\":{\"k\":1}}", rc.getAllRemoteConfig().toString());

        // Each call replaces the whole default set, while passing null leaves the previous set in
        // place.
        rc.setDefaultConfig(new JSONArray("[{name:'z',type:1,value:'z'}]"));
        assertEquals("{\"z\":\"z\"}", rc.getAllRemoteConfig().toString());
        rc.setDefaultConfig(null);
        assertEquals("{\"z\":\"z\"}", rc.getAllRemoteConfig().toString());
    }

    @Test
    public void targetingPropertiesLoseUnderscoreKeysInPlaceAndNullKeepsThem() throws Exception {
        init(sdk, true);
        JSONObject event = new JSONObject("{_hidden:1,level:5}");
        JSONObject user = new JSONObject("{vip:true,_id:'u'}");
        // The setters strip underscore keys from the caller's own objects. Passing null afterwards
        // does not clear what was set, since the request body still carries both.
        rc.setEventProperties(event);
        rc.setUserProperties(user);
        assertEquals("{\"level\":5}", event.toString());
        assertEquals("{\"vip\":true}", user.toString());
        rc.setEventProperties(null);
        rc.setUserProperties(null);

        fetch("color");
        assertEquals("{\"level\":5}", body(0).getJSONObject("event_properties").toString());
        assertEquals("{\"vip\":true}", body(0).getJSONObject("user_properties").toString());
    }

    @Test
    public void abShuntIsTrackedOncePerExperimentEntryAndOnEveryReadWithoutSubject() throws Exception {
        init(sdk, true);
        defaults();
        // size belongs to exp8 with an empty subject_value, so getAllRemoteConfig and the read of
        // size each track it. btn's exp7 entry is tracked once despite the fetch, the read and the
        // read of all, and color and limit add none.
        sdk.backend.storeRemoteConfig("c1", new JSONArray("[" + P1 + "," + P2
                + ",{name:'size',type:1,value:'xl',from:2,group_id:'exp8',entity_id:'v3',subject_value:'',status:2}]"));

        assertEquals("big", fetch("btn"));
        rc.getRemoteConfigValue("btn");
        rc.getRemoteConfigValue("color");
        rc.getRemoteConfigValue("limit");
        rc.getAllRemoteConfig();
        rc.getRemoteConfigValue("size");
        SolarEngineApi.getInstance().reportEventImmediately();
        // Tracked events wait for the install event to be reported (install_track, install_report), which the clock brings.
        for (int i = 0; i < 200 && sdk.events("_abTestingShunt").size() < 3; i++) {
            SdkTestSupport.advance(250);
        }
        SdkTestSupport.advance(1000);

        List<String> experiments = new ArrayList<>();
        for (JSONObject shunt : sdk.events("_abTestingShunt")) {
            JSONObject properties = shunt.getJSONObject("properties");
            experiments.add(properties.getString("_experiment_id"));
            if (properties.getString("_experiment_id").equals("exp7")) {
                assertEquals("v2", properties.getString("_experiment_group_id"));
                assertEquals(3, properties.getInt("_experiment_status"));
            }
        }
        // Sorting makes the check independent of upload order: exp7 once, exp8 twice.
        experiments.sort(null);
        assertEquals(List.of("exp7", "exp8", "exp8"), experiments);
    }

    @Test
    public void everyAnswerSendsA20027Record() throws Exception {
        init(sdk, true);
        defaults();
        fetch("color");
        fetchAll();
        rc.getRemoteConfigValue("limit");
        rc.getAllRemoteConfig();

        // One 20027 record per answer: the color fetch, fetchAll, the single read of limit and the
        // read of all. Each has code -1, an empty error_message and all four durations.
        List<JSONObject> records = awaitRecords(20027, 4);
        assertEquals(4, records.size());
        JSONObject fetched = null;
        List<String> keys = new ArrayList<>();
        for (JSONObject record : records) {
            // Records without param_key count as "(none)". The sorted keys show that one of the
            // two all-config answers has no param_key while the other uses se_param_key_fetch_all.
            keys.add(record.optString("param_key", "(none)"));
            assertEquals(APP_KEY, record.getString("user_appkey"));
            assertEquals(-1, record.getInt("code"));
            assertEquals("", record.getString("error_message"));
            for (String duration : new String[]{"build_request_body_duration", "api_request_duration",
                    "data_process_duration", "api_total_duration"}) {
                assertTrue(duration, record.has(duration));
            }
            assertTrue(record.has("value"));
            if (record.optString("param_key").equals("color")) {
                fetched = record;
            } else if (!record.has("request_type")) {
                assertEquals(-1, record.getInt("retry_count"));
            }
        }
        keys.sort(null);
        assertEquals(List.of("(none)", "color", "limit", "se_param_key_fetch_all"), keys);
        assertEquals("https", fetched.getString("request_type"));
        assertEquals(sdk.backend.baseUrl() + "rule/config/get", fetched.getString("user_domain"));
        assertEquals(0, fetched.getInt("retry_count"));
        assertEquals("red", fetched.getString("value"));
    }
}
