/*
 * Covers SDK log records reported through LogReporter, the settings fetched from the rule
 * endpoint, flush with event reporting off, and the debug file log. uploadedLog scans the
 * _sdkRecord events the backend received for one record_msg, and storedLogs counts matching rows
 * in the log tracker's se_log table. Most tests start through initWithStoredSettings, whose stored
 * settings point the rule, receiver and SDK log domains at the backend, and use restart between
 * phases so preferences and tables persist.
 */
package solar.engine.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.setting.SettingManager;
import app.tracking.LogReporter;
import app.tracking.SdkCore;
import com.reyun.solar.engine.utils.SharedPreferenceManager;
import model.CustomEventModel;
import sdkbackend.SdkBackend;

/** SDK log records, server settings, the file log, and flush with reporting off. */
@RunWith(RobolectricTestRunner.class)
public class SdkLogAndSettingsTest {
    private static final String RULE = "rule/config/global/info";
    private static final String RECEIVER = "datareceiver/receive/v1/api";
    @Rule
    public final SdkTestSupport sdk = new SdkTestSupport();

    /**
     * Returns the first uploaded _sdkRecord whose custom_properties.record_msg equals the message,
     * or null.
     */
    private JSONObject uploadedLog(String message) {
        for (JSONObject event : sdk.events("_sdkRecord")) {
            JSONObject custom = event.optJSONObject("custom_properties");
            if (custom != null && message.equals(custom.optString("record_msg"))) {
                return event;
            }
        }
        return null;
    }

    private int storedLogs(String message) {
        // Matches the compact JSON fragment "record_msg":"m0" inside the stored custom_property
        // text; a serialization with spaces would not match.
        String like = "%\"record_msg\":\"" + message + "\"%";
        try (Cursor cursor = SdkCore.getInstance().getLogTracker().getComponents().getDatabaseManager().dbHelper
                .getReadableDatabase().rawQuery("SELECT COUNT(*) FROM se_log WHERE custom_property LIKE ?", new String[]{like})) {
            cursor.moveToFirst();
            return cursor.getInt(0);
        }
    }

    @Test
    public void logRecordsGoOutAtOnceWhenOnAndAreStoredOnlyWhenAllowed() throws Exception {
        InitConfig plain = new InitConfig.SdkConfigBuilder().build();
        // Columns: stored settings, init config, whether the record is uploaded, and whether it is
        // first kept in se_log. Only the plain config without disableRecordLog uploads;
        // allowLogEventStorage also stores it first.
        Object[][] cases = {
                {"{}", plain, true, false},
                {"{\"allowLogEventStorage\":1}", plain, true, true},
                {"{\"disableRecordLog\":1}", plain, false, false},
                {"{}", sdk.customDomain().build(), false, false},
                {"{}", new InitConfig.SdkConfigBuilder().setDebugModel(true).build(), false, false}};
        for (int i = 0; i < cases.length; i++) {
            String message = "m" + i;
            // Each case starts a new app on the same storage, so messages m0 to m4 keep rows and
            // uploads from earlier cases apart.
            SdkTestSupport.restart();
            assertEquals(List.of(0), sdk.initWithStoredSettings(new JSONObject((String) cases[i][0]), (InitConfig) cases[i][1]));
            LogReporter.create(20024).putString("record_msg", message).report();
            if (!(Boolean) cases[i][2]) {
                // Negative cases get 300 ms of real time, then must show no upload.
                Thread.sleep(300);
                assertNull(message, uploadedLog(message));
                continue;
            }
            boolean stored = (Boolean) cases[i][3];
            // A stored record is checked as a row before any clock moves; an unstored one is
            // waited for as an upload.
            assertTrue(message, SdkTestSupport.waitFor(() -> stored ? storedLogs(message) == 1 : uploadedLog(message) != null));
            assertEquals(message, stored ? 1 : 0, storedLogs(message));
            // Five clock seconds let the stored record go out as well, so both kinds end uploaded.
            SdkTestSupport.advance(5000);
            assertTrue(SdkTestSupport.waitFor(() -> uploadedLog(message) != null));
            JSONObject custom = uploadedLog(message).getJSONObject("custom_properties");
            assertEquals(20024, custom.getInt("record_type"));
            assertEquals(SdkTestSupport.APP_KEY, custom.getString("user_appkey"));
            for (String key : List.of("event_id", "event_time", "install_insert", "install_send", "install_state")) {
                assertTrue(key, custom.has(key));
            }
        }
    }

    @Test
    public void aFailedLogRecordIsDroppedNotRetried() throws Exception {
        sdk.initWithStoredSettings(new JSONObject(), new InitConfig.SdkConfigBuilder().build());
        // The receiver answers 400 until the answer is cleared; after the refused request arrives,
        // five clock seconds bring neither a retry nor a stored row.
        sdk.backend.answer(RECEIVER, 400, "{}");
        LogReporter.create(20024).putString("record_msg", "refused").report();
        assertTrue(SdkTestSupport.waitFor(() -> sdk.backend.received(RECEIVER).stream()
                .anyMatch(request -> request.body.contains("\"refused\""))));
        sdk.backend.clearAnswer(RECEIVER);
        SdkTestSupport.advance(5000);
        Thread.sleep(300);
        assertNull(uploadedLog("refused"));
        assertEquals(0, storedLogs("refused"));
    }

    @Test
    public void cachedSettingsApplyFirstAndTheFetchedOnesReplaceThemOncePerInterval() throws Exception {
        // Served values differ from what the test reads as defaults: flushBulkSize 2 against 5,
        // and isGDPR 1.
        JSONObject served = new JSONObject().put("flushBulkSize", 2).put("isGDPR", 1)
                .put("ruleDomain", sdk.backend.baseUrl()).put("receiverDomain", sdk.backend.baseUrl())
                .put("receiverSDKLogDomain", sdk.backend.baseUrl());
        sdk.backend.storeSettings(served);
        sdk.initWithStoredSettings(new JSONObject(), new InitConfig.SdkConfigBuilder().build());

        assertTrue(SdkTestSupport.waitFor(() -> SettingManager.getInstance().getInt("flushBulkSize", 5) == 2));
        List<SdkBackend.Received> requests = sdk.backend.received(RULE);
        // Exactly one POST to the rule endpoint carrying _appkey, and its answer is both applied
        // and saved verbatim as setting_data.
        assertEquals(1, requests.size());
        assertEquals("POST", requests.get(0).method);
        assertEquals(SdkTestSupport.APP_KEY, new JSONObject(requests.get(0).body).getString("_appkey"));
        assertTrue(SdkCore.getInstance().isGdprArea());
        assertEquals(served.toString(), SharedPreferenceManager.getInstance().getString("setting_data", ""));

        SdkTestSupport.restart();
        sdk.preInit();
        sdk.init(new InitConfig.SdkConfigBuilder().build());
        // After restart the request count stays 1, so a fresh run within the interval reuses
        // setting_data.
        assertEquals(1, sdk.backend.received(RULE).size());

        // The backend now serves no settings, and setting_request_time 0 makes each run due for a
        // fetch.
        sdk.backend.storeSettings(null);
        List<Integer> codes = new ArrayList<>();
        for (InitConfig config : List.of(new InitConfig.SdkConfigBuilder().build(), sdk.customDomain().build())) {
            SdkTestSupport.restart();
            sdk.preInit();
            SharedPreferenceManager.getInstance().putLong("setting_request_time", 0L);
            codes.addAll(sdk.init(config));
        }
        Thread.sleep(300);
        assertEquals(List.of(0, 0), codes);
        // Across both configs only one more rule request arrives; setting_data keeps the served
        // text and no settings are loaded in memory.
        assertEquals(2, sdk.backend.received(RULE).size());
        assertEquals(served.toString(), SharedPreferenceManager.getInstance().getString("setting_data", ""));
        assertNull(SettingManager.getInstance().settingData);
    }

    @Test
    public void settingsFetchedAfterTheFirstUploadMoveTheNextBatchesInTheSameRun() throws Exception {
        // A second server as the receiver named in the served settings; the rule answer is held 2
        // s, so the install batch still goes to the first backend.
        SdkBackend receiver = new SdkBackend();
        receiver.start();
        try {
            sdk.backend.storeSettings(new JSONObject().put("receiverDomain", receiver.baseUrl())
                    .put("receiverSDKLogDomain", receiver.baseUrl()));
            sdk.backend.delay(RULE, 2000);
            sdk.initWithStoredSettings(new JSONObject(), new InitConfig.SdkConfigBuilder().build());
            sdk.awaitEvent("_appInstall");
            assertTrue(SdkTestSupport.waitFor(() -> SettingManager.getInstance().settingData != null
                    && receiver.baseUrl().equals(SettingManager.getInstance().settingData.optString("receiverDomain"))));

            // Sent after the new settings are in memory, so it reaches the second receiver and
            // never the first backend.
            SolarEngineApi.getInstance().trackCustomEvent(new CustomEventModel("later", null, null));
            assertTrue(SdkTestSupport.advanceUntil(() -> receiver.received(RECEIVER).stream()
                    .anyMatch(request -> request.body.contains("\"later\""))));
            assertTrue(sdk.events("later").isEmpty());
        } finally {
            receiver.stop();
        }
    }

    @Test
    public void flushWithEventReportingOffOnlyLogs() throws Exception {
        // With disableReportEvent no event tracker is created, and flushing must not fail on the
        // missing tracker.
        sdk.initWithStoredSettings(new JSONObject().put("disableReportEvent", true), new InitConfig.SdkConfigBuilder().build());
        SolarEngineApi.getInstance().reportEventImmediately();
        assertNull(SdkCore.getInstance().getEventTracker());
    }

    @Test
    public void debugInitWritesTheFileLogWithLinesLoggedBeforeSetup() throws Exception {
        // Without debug, init creates no SolarEngine directory under the external files dir.
        File directory = new File(sdk.app.getExternalFilesDir(null), "SolarEngine");
        sdk.initWithCustomDomain();
        assertFalse(directory.exists());

        SdkTestSupport.restart();
        sdk.preInit();
        sdk.init(sdk.customDomain().setDebug(true).build());
        assertTrue(SdkTestSupport.waitFor(() -> {
            File[] files = directory.listFiles((dir, name) -> name.matches("solar_engine_.*\\.log"));
            try {
                // Exactly one matching log file is required; with none or several the text is
                // empty and the wait fails.
                String log = files == null || files.length != 1 ? "" : Files.readString(files[0].toPath());
                // The preInit line is logged before debug init sets up the file, so it must have
                // been kept and written later.
                return log.contains("[DEBUG] [SE.Init]") && log.contains("[SE.SolarEngine] solar engine sdk preInit success!");
            } catch (Exception e) {
                return false;
            }
        }));
    }
}
