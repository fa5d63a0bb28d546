import android.app.Application;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.config.CustomDomainConfig;
import app.tracking.SdkCore;
import model.CustomEventModel;
import sdkbackend.SdkBackend;
import solar.engine.api.InitConfig;
import solar.engine.api.SolarEngineApi;

/**
 * Plays the host app for the tracking SDK: starts the backend stand-in, pre-initialises and
 * initialises the SDK against it, and prints one line per step.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackingExample {
    @Test
    public void run() throws Exception {
        SdkBackend backend = new SdkBackend();
        backend.start();
        try {
            Application app = RuntimeEnvironment.getApplication();
            SolarEngineApi api = SolarEngineApi.getInstance();
            api.trackCustomEvent(new CustomEventModel("example_before_init", null, null));
            System.out.println("1 tracking: calls queued before init = " + SdkCore.getInstance().pendingTasks.size());

            api.initWithKey(app, "example-key");
            CustomDomainConfig domain = new CustomDomainConfig(true, backend.baseUrl(), backend.baseUrl(),
                    backend.tcpHost(), backend.tcpHost(), backend.tcpHost());
            InitConfig config = new InitConfig.SdkConfigBuilder().setCustomDomainConfig(domain).build();
            CountDownLatch done = new CountDownLatch(1);
            api.initWithCallback(app, "example-key", config, code -> {
                System.out.println("2 tracking: init code " + code + " (backend " + backend.baseUrl() + ")");
                done.countDown();
            });
            done.await(10, TimeUnit.SECONDS);
            for (int i = 0; i < 50 && !SdkCore.getInstance().pendingTasks.isEmpty(); i++) {
                Thread.sleep(50);
            }
            System.out.println("3 tracking: initialized = " + SdkCore.getInstance().isInitialized()
                    + ", calls still queued = " + SdkCore.getInstance().pendingTasks.size());
            api.initWithCallback(app, "example-key", config,
                    code -> System.out.println("4 tracking: second init code " + code));
        } finally {
            backend.stop();
        }
    }
}
