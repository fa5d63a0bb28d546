package solar.engine.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.config.CustomDomainConfig;
import app.tracking.SdkCore;
import model.CustomEventModel;
import sdkbackend.SdkBackend;

@RunWith(RobolectricTestRunner.class)
public class SolarEngineInitTest {

    /** Job 1: pre-init, then init against the backend stand-in answers 0 once and releases the queue. */
    @Test
    public void initAgainstTheBackendAnswersZeroOnce() throws Exception {
        SdkBackend backend = new SdkBackend();
        backend.start();
        try {
            Application app = RuntimeEnvironment.getApplication();
            SolarEngineApi api = SolarEngineApi.getInstance();
            api.trackCustomEvent(new CustomEventModel("before_init", null, null));
            assertEquals(1, SdkCore.getInstance().pendingTasks.size());

            api.initWithKey(app, "k1");
            CustomDomainConfig domain = new CustomDomainConfig(true, backend.baseUrl(), backend.baseUrl(),
                    backend.tcpHost(), backend.tcpHost(), backend.tcpHost());
            InitConfig config = new InitConfig.SdkConfigBuilder().setCustomDomainConfig(domain).build();
            List<Integer> codes = new CopyOnWriteArrayList<>();
            api.initWithCallback(app, "k1", config, codes::add);

            waitFor(() -> SdkCore.getInstance().pendingTasks.isEmpty() && !codes.isEmpty());
            Thread.sleep(200);
            assertEquals(List.of(0), codes);
            assertTrue(SdkCore.getInstance().isInitialized());

            List<Integer> again = new CopyOnWriteArrayList<>();
            api.initWithCallback(app, "k1", config, again::add);
            assertEquals(List.of(0), again);
        } finally {
            backend.stop();
        }
    }

    private static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }
}
