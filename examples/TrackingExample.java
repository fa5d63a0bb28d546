import android.app.Application;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import model.CustomEventModel;
import model.LoginEventModel;
import model.OrderEventModel;
import solar.engine.api.SdkTestSupport;
import solar.engine.api.SolarEngineApi;

/**
 * Plays the host app for the tracking SDK against the backend stand-in: calls made before
 * pre-init and before init, init, events of several kinds, a user profile update, super
 * properties and a flush. Prints each batch the stand-in received, then the SDK's log file.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackingExample {
    @Test
    public void run() throws Exception {
        SdkTestSupport sdk = SdkTestSupport.start();
        try {
            Application app = sdk.app;
            SolarEngineApi api = SolarEngineApi.getInstance();
            api.login("a-0");
            api.setStringSuperProperty(app, "plan", "gold");
            api.trackCustomEvent(new CustomEventModel("before_init", null, null));
            sdk.preInit();
            System.out.println("1 tracking: pre-init done, account id = " + api.getAccountId());

            List<Integer> codes = sdk.init(sdk.customDomain().setDebug(true).build());
            System.out.println("2 tracking: init codes " + codes + " (backend " + sdk.backend.baseUrl() + ")");
            sdk.settle();

            JSONObject custom = new JSONObject().put("c", "x");
            api.trackCustomEvent(new CustomEventModel("buy", custom, new JSONObject().put("p", 1)));
            api.trackAppLogin(new LoginEventModel("phone", "ok", custom));
            api.trackOrder(new OrderEventModel("o-1", 9.5, "USD", "card", "ok", custom));
            api.userUpdate(new JSONObject().put("age", 3));
            Thread.sleep(500); // the track calls store their events on the SDK's threads
            api.reportEventImmediately();
            SdkTestSupport.waitFor(() -> !sdk.events("buy").isEmpty() && !sdk.events("_appOrder").isEmpty()
                    && !sdk.events("userUpdate").isEmpty() && !sdk.events("before_init").isEmpty());

            int number = 3;
            for (JSONArray batch : sdk.backend.batches) {
                StringBuilder line = new StringBuilder(number++ + " tracking: batch of " + batch.length() + ":");
                for (int i = 0; i < batch.length(); i++) {
                    JSONObject event = batch.getJSONObject(i);
                    line.append(' ').append(event.optString("_event_name", event.optString("_userset_type")))
                            .append(event.optJSONObject("custom_properties"));
                }
                System.out.println(line);
            }

            File[] logs = new File(app.getExternalFilesDir(null), "SolarEngine").listFiles();
            if (logs != null && logs.length > 0) {
                System.out.println(number + " tracking: log file " + logs[0].getPath());
                Files.readAllLines(logs[0].toPath()).stream().limit(5).forEach(System.out::println);
            }
        } finally {
            sdk.stop();
        }
    }
}
