/*
 * Checks SolarEngineApi's pre-init and init by collecting the codes each init callback receives: 0
 * for success, and 101, 102, 103 or 110 for the failures shown. preInit must run before init can
 * succeed, and calls made before it are held until it runs. A repeated init answers again without
 * redoing setup, while an init started during another never answers.
 */
package solar.engine.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static solar.engine.api.SdkTestSupport.APP_KEY;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.config.CustomDomainConfig;
import app.tracking.SdkCore;
import app.util.AppIdUtils;
import com.reyun.solar.engine.utils.SharedPreferenceManager;
import model.CustomEventModel;

/** Pre-init and init against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SolarEngineInitTest {
    @Rule
    public final SdkTestSupport sdk = new SdkTestSupport();
    private final SolarEngineApi api = SolarEngineApi.getInstance();

    /**
     * login before preInit has no visible effect until preInit runs it; preInit also sets a
     * per-app flag keyed by the app id key.
     */
    @Test
    public void preInitMarksTheAppAndRunsCallsQueuedBeforeStorage() {
        api.login("a-0");
        assertEquals("", api.getAccountId());

        sdk.preInit();

        String key = "is_pre_init-" + AppIdUtils.getAppIdKey(sdk.app);
        assertTrue(SharedPreferenceManager.getInstance().getBoolean(key, false));
        assertEquals("a-0", api.getAccountId());
    }

    /**
     * A second init after success answers 0 again but keeps the uuid and does not upload
     * before_init twice.
     */
    @Test
    public void initAnswersZeroOnceUploadsEarlierTracksAndIsNotRepeated() throws Exception {
        api.trackCustomEvent(new CustomEventModel("before_init", null, null));
        sdk.preInit();

        assertEquals(List.of(0), sdk.init(sdk.customDomain().build()));
        sdk.awaitEvent("before_init");
        String uuid = SdkCore.getInstance().getUuid();

        assertEquals(List.of(0), sdk.init(sdk.customDomain().build()));
        assertEquals(uuid, SdkCore.getInstance().getUuid());
        assertEquals(1, sdk.events("before_init").size());
    }

    /**
     * Codes: null context 103, empty key 102, no preInit yet 101, custom domain disabled or with
     * an empty first URL 110. The first three are asserted right after the call, so they must
     * arrive before initWithCallback returns.
     */
    @Test
    public void initFailureCodes() throws Exception {
        assertEquals(List.of(103), initWith(null, APP_KEY, sdk.customDomain().build()));
        assertEquals(List.of(102), initWith(sdk.app, "", sdk.customDomain().build()));
        assertEquals(List.of(101), initWith(sdk.app, APP_KEY, sdk.customDomain().build()));
        sdk.preInit();
        String url = sdk.backend.baseUrl();
        CustomDomainConfig disabled = new CustomDomainConfig(false, url, url, null, null, null);
        CustomDomainConfig noReceiver = new CustomDomainConfig(true, "", url, null, null, null);
        for (CustomDomainConfig domain : List.of(disabled, noReceiver)) {
            InitConfig config = new InitConfig.SdkConfigBuilder().setCustomDomainConfig(domain).build();
            assertEquals(List.of(110), sdk.init(config));
        }
        assertEquals(List.of(0), sdk.init(sdk.customDomain().build()));
    }

    /**
     * The 300 ms sleep leaves room for a late answer, so the empty second list means the
     * overlapping call never answers.
     */
    @Test
    public void initCalledDuringInitAnswersNothingAndKeepsTheFirstCallback() throws Exception {
        sdk.preInit();
        List<Integer> second = new CopyOnWriteArrayList<>();
        List<Integer> first = new CopyOnWriteArrayList<>();
        api.initWithCallback(sdk.app, APP_KEY, sdk.customDomain().build(), first::add);
        api.initWithCallback(sdk.app, APP_KEY, sdk.customDomain().build(), second::add);

        SdkTestSupport.waitFor(() -> !first.isEmpty());
        Thread.sleep(300);
        assertEquals(List.of(0), first);
        assertEquals(List.of(), second);
    }

    /**
     * A dependency already marked ready before init must still let init finish with 0.
     */
    @Test
    public void initAnswersZeroWhenTheInitDependencyIsReadyBeforeItsListener() throws Exception {
        sdk.preInit();
        SdkCore.getInstance().getDependencyManager().markReady("remote_config_init");

        List<Integer> codes = sdk.init(sdk.customDomain().build());
        Thread.sleep(300);
        assertEquals(List.of(0), codes);
    }

    private List<Integer> initWith(Context context, String key, InitConfig config) {
        List<Integer> codes = new CopyOnWriteArrayList<>();
        api.initWithCallback(context, key, config, codes::add);
        return codes;
    }
}
