/*
 * Drives two checkout flows as a host app would, under Robolectric so that Android classes run on
 * the JVM. The first test passes a page message into the bridge and waits for the native handler.
 * It then sends a message back to the page, launches a wallet payment and polls until it answers,
 * collects device-risk data and checks an OAuth redirect rule. The second test creates a
 * component, routes a page message to it by instance id, renders it and builds its URL. It then
 * opens a popup card through the provider registry and dispatches a destroy event. Results are
 * printed, not asserted.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;

import com.alipay.ams.component.bridge.BridgeBus;
import com.alipay.ams.component.bridge.CheckoutEventJSPlugin;
import com.alipay.ams.component.wallet.AlipayCNWalletLauncher;
import com.alipay.plus.webview.base.jsapi.JSPluginContext;

import app.appinfo.AppInfo;
import app.checkout.BaseCheckoutComponent;
import app.checkout.ComponentDataBuilder;
import app.checkout.ComponentUrlParams;
import app.container.EventCenter;
import app.evvonor.process.EvvoNorProcessor;
import app.provider.core.ProviderRegistry;
import app.provider.spi.RegistryProvider;
import app.provider.spi.WebViewRenderFactoryProvider;
import app.render.model.RenderOptions;
import app.render.model.RenderRequest;
import com.alipay.ams.component.display.PopupMode;
import popup.PopupWindowState;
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
import org.robolectric.RuntimeEnvironment;

/**
 * Plays the checkout page's host: a WebView message each way, an Alipay CN payment, device-risk data and an OAuth check;
 * then the webview container's host of a checkout component: page message, render, popup card, destroy.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckoutExample {

    @Test
    public void run() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WebView webView = new WebView(activity);

        // The instance id given to the bus is repeated in the instanceId field of the page message
        // sent below.
        BridgeBus bus = new BridgeBus("inst-1");
        CheckoutEventJSPlugin plugin = new CheckoutEventJSPlugin(bus);
        // The onReady handler counts this down once, so the test can wait for the bridge instead
        // of sleeping for a fixed time.
        CountDownLatch ready = new CountDownLatch(1);
        // Registered before the page message is sent, so the onReady event named in that message
        // already has a handler.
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
        // Waits at most five seconds and ignores the result of await, so a missed event shows only
        // in the later prints, not as a failure.
        ready.await(5, TimeUnit.SECONDS);
        System.out.println("page message answered " + page.getResponses());

        bus.sendInfoMessage("onPay", "{\"amount\":\"1.00\"}");
        // Robolectric's main looper does not run posted work on its own; idling it runs whatever
        // the send queued before the WebView's last evaluated script is read.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("page evaluated " + shadowOf(webView).getLastEvaluatedJavascript());
        // The plugin is destroyed only after the outbound message has been flushed to the page.
        plugin.destroy();

        AlipayCNWalletLauncher launcher = new AlipayCNWalletLauncher();
        // The wallet data is a JSON object with one wallets entry, whose redirectionInfo carries
        // an app identifier, a scheme URL and the order info.
        String data = "{\"wallets\":[{\"redirectionInfo\":{\"appIdentifier\":\"com.example.wallet\","
                + "\"schemeUrl\":\"examplewallet://pay?o=1\",\"orderInfo\":\"o=1\"}}]}";
        PaymentRequest payment = new PaymentRequest("ALIPAY_CN", data);
        System.out.println("canHandlePayment " + launcher.canHandlePayment(payment));
        // A one-element array lets the anonymous callback store a result that the enclosing method
        // reads.
        String[] answer = new String[1];
        launcher.handlePayment(activity, payment, new AlipayCNWalletLauncher.PaymentCallback() {
            public void onEvent(String event) {
                answer[0] = event;
            }

            public void onEventWithData(String event, String result) {
                answer[0] = event + " " + result;
            }
        });
        // Polls up to 250 times at 20 ms, about five seconds in all, and stops as soon as either
        // callback fills answer; idling inside the loop lets callbacks posted to the main looper
        // run.
        for (int i = 0; i < 250 && answer[0] == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("PayTask answered " + answer[0]);

        RequestContext rc = new RequestContext("EASY_PAY", Locale.US);
        SecurityService security = SecurityService.getInstance("EASY_PAY");
        security.initSecurityService(false, activity, SecurityConfigs.getInitParamByProductId(activity, "EASY_PAY"), rc);
        // Starts at two, one count for each poll below; the environment-data callback and the
        // device-token callback each count down once.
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

        // The OAuth state is given as JSON, with both oauthPending and loginRequired set to true.
        WalletRequest oauth = new WalletRequest(new JSONObject("{\"oauthPending\":true,\"loginRequired\":true}"));
        System.out.println("shouldRedirect " + EvvoNorProcessor.shouldRedirect(oauth));
    }

    /** A component as an app defines one. */
    static class DemoComponent extends BaseCheckoutComponent {
        /**
         * Passes the activity and request context straight to the base class; the test reads the
         * instance id back from it.
         */
        DemoComponent(Activity activity, RequestContext config) {
            super(activity, config);
        }

        /**
         * The only member the subclass adds, and its name is fixed.
         */
        public String getComponentName() {
            return "checkout-demo";
        }
    }

    @Test
    public void component() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RequestContext rc = new RequestContext("EASY_PAY", Locale.US);
        DemoComponent component = new DemoComponent(activity, rc);
        // Idles the main looper so that any work queued during construction runs before the static
        // initialized flag is printed.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("component " + component.getInstanceId() + " container initialized " + BaseCheckoutComponent.initialized);

        WebView webView = new WebView(activity);
        JSPluginContext page = new JSPluginContext(webView);
        // The event center receives the page message by name, and its instanceId is built from the
        // component's own id, so the message is addressed to this component.
        EventCenter.getInstance().dispatch("checkoutToSdkMessage", page, "{\"name\":\"APP_TO_SDK\",\"mode\":\"Component\","
                + "\"instanceId\":\"" + component.getInstanceId() + "\",\"context\":{\"available\":true,\"event\":\"message\",\"data\":{}}}");
        System.out.println("page message answered " + page.getResponses());

        ComponentDataBuilder builder = new ComponentDataBuilder();
        // The builder's visible height is updated from the activity before the render data is
        // built.
        builder.updateVisibleHeight(activity);
        String data = builder.buildRenderComponentData(activity, new WalletRequest(new JSONObject()), rc);
        System.out.println("render data " + data);
        System.out.println("renderComponent sent " + component.renderComponent("renderComponent", data));
        // Idles so that any queued evaluation reaches a WebView before the last script is read.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("page evaluated " + shadowOf(webView).getLastEvaluatedJavascript());

        RequestContext custom = new RequestContext("EASY_PAY", Locale.US);
        // The componentUrl option is set on a separate request context, so the context used above
        // keeps its settings.
        custom.setOption("componentUrl", "https://checkout.example/component");
        ComponentUrlParams urlParams = new ComponentUrlParams(custom);
        urlParams.setup(new AppInfo("pay", "app-1", "1.0"), null);
        System.out.println("component URL " + urlParams.buildComponentUrl());

        PopupWindowState card = new PopupWindowState(activity, "pay");
        // A full portrait popup whose params map carries the page URL under the url key.
        card.popupMode = PopupMode.PORTRAIT_FULL;
        card.params.put("url", "https://checkout.example/card");
        RenderRequest request = new RenderRequest(activity, card);
        // Looks up the WebView render factory through the provider registry, creates a renderer
        // for the request and renders it with default options; the started activity is then read
        // from the application's shadow.
        ProviderRegistry.get(WebViewRenderFactoryProvider.class).createRenderer(request).render(request, new RenderOptions());
        System.out.println("popup card started " + shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // The destroy event carries the WebView instance id as the string form of the WebView's
        // hash code; the print then shows whether a bridge bus is still registered for the
        // component's id.
        boolean handled = ProviderRegistry.get(RegistryProvider.class).dispatch("EVENT_ON_ONDESTORY",
                new JSONObject().put("webViewInstanceId", String.valueOf(webView.hashCode())));
        System.out.println("destroy event handled " + handled + ", bus left " + CheckoutEventJSPlugin.getBridgeBus(component.getInstanceId()));
    }
}
