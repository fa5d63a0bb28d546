import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;

import com.alipay.ams.component.bridge.BridgeBus;
import com.alipay.ams.component.bridge.CheckoutEventJSPlugin;
import com.alipay.ams.component.wallet.AlipayCNWalletLauncher;
import com.alipay.plus.webview.base.jsapi.JSPluginContext;

import app.evvonor.process.EvvoNorProcessor;
import app.options.RequestContext;
import app.payment.WalletRequest;
import payment.PaymentRequest;
import security.service.PollCallback;
import security.service.SecurityConfigs;
import security.service.SecurityService;

import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Plays the checkout page's host: a WebView message each way, an Alipay CN payment, device-risk data and an OAuth check. */
@RunWith(RobolectricTestRunner.class)
public class CheckoutExample {

    @Test
    public void run() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WebView webView = new WebView(activity);

        BridgeBus bus = new BridgeBus("inst-1");
        CheckoutEventJSPlugin plugin = new CheckoutEventJSPlugin(bus);
        CountDownLatch ready = new CountDownLatch(1);
        bus.registerEvent(new BridgeBus.EventHandler() {
            public String getEventName() {
                return "onReady";
            }

            public boolean handleEvent(BridgeBus.BridgeEvent event) {
                System.out.println("native handler got " + event.getEventName() + " " + event.getData());
                ready.countDown();
                return true;
            }
        });
        JSPluginContext page = new JSPluginContext(webView);
        plugin.checkoutToSdkMessage(page, "{\"name\":\"APP_TO_SDK\",\"mode\":\"Component\",\"instanceId\":\"inst-1\","
                + "\"level\":\"info\",\"context\":{\"available\":true,\"event\":\"onReady\",\"data\":{\"h\":1}}}");
        ready.await(5, TimeUnit.SECONDS);
        System.out.println("page message answered " + page.getResponses());

        bus.sendInfoMessage("onPay", "{\"amount\":\"1.00\"}");
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("page evaluated " + shadowOf(webView).getLastEvaluatedJavascript());
        plugin.destroy();

        AlipayCNWalletLauncher launcher = new AlipayCNWalletLauncher();
        String data = "{\"wallets\":[{\"redirectionInfo\":{\"appIdentifier\":\"com.example.wallet\","
                + "\"schemeUrl\":\"examplewallet://pay?o=1\",\"orderInfo\":\"o=1\"}}]}";
        PaymentRequest payment = new PaymentRequest("ALIPAY_CN", data);
        System.out.println("canHandlePayment " + launcher.canHandlePayment(payment));
        String[] answer = new String[1];
        launcher.handlePayment(activity, payment, new AlipayCNWalletLauncher.PaymentCallback() {
            public void onEvent(String event) {
                answer[0] = event;
            }

            public void onEventWithData(String event, String result) {
                answer[0] = event + " " + result;
            }
        });
        for (int i = 0; i < 250 && answer[0] == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("PayTask answered " + answer[0]);

        RequestContext rc = new RequestContext("EASY_PAY", Locale.US);
        SecurityService security = SecurityService.getInstance("EASY_PAY");
        security.initSecurityService(false, activity, SecurityConfigs.getInitParamByProductId(activity, "EASY_PAY"), rc);
        CountDownLatch polled = new CountDownLatch(2);
        PollCallback print = new PollCallback() {
            public void onEnvData(String env) {
                System.out.println("environment data " + env);
                polled.countDown();
            }

            public void onApdidToken(String token) {
                System.out.println("device token " + token);
                polled.countDown();
            }
        };
        security.pollEnvData(2000, 50, print);
        security.pollApdidToken(2000, 50, print);
        polled.await(5, TimeUnit.SECONDS);

        WalletRequest oauth = new WalletRequest(new JSONObject("{\"oauthPending\":true,\"loginRequired\":true}"));
        System.out.println("shouldRedirect " + EvvoNorProcessor.shouldRedirect(oauth));
    }
}
