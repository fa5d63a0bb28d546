/*
 * Robolectric tests for a Flutter plugin that serves three method channels (pay, router and router
 * observer) on one BinaryMessenger. Each test starts with the plugin attached to the engine and
 * then to a FragmentActivity, and calls methods the way Dart would through callFromDart. The tests
 * then inspect replies, activities started for a result, and activity results passed back through
 * the ActivityPluginBinding. The payment SDK classes' next outcome is set through their static
 * setters before each pay call, so each row of a table drives one reply.
 */
package app.channels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import androidx.fragment.app.FragmentActivity;

import com.paypal.android.corepayments.Environment;
import com.paypal.android.corepayments.PayPalSDKError;
import com.paypal.android.paypalwebpayments.PayPalWebCheckoutClient;
import com.paypal.android.paypalwebpayments.PayPalWebCheckoutFundingSource;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.BinaryMessenger.Reply;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ChannelsPluginTest {
    private static final String PAY = "flutter.channel.pay";
    private static final String ROUTER = "flutter.channel.router";
    private static final String OBSERVER = "flutter.channel.router.observer";

    /**
     * One messenger is shared by all three channels and by every call the tests make.
     */
    private final BinaryMessenger messenger = new BinaryMessenger();
    private final ChannelsPlugin plugin = new ChannelsPlugin();
    private FragmentActivity activity;
    private ActivityPluginBinding activityBinding;

    /**
     * Attaches to the engine first and then to the activity. The test at 311 shows that the
     * reverse order leaves every channel unregistered.
     */
    @Before
    public void attach() {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        plugin.onAttachedToEngine(new FlutterPlugin.FlutterPluginBinding(activity.getApplicationContext(), messenger));
        activityBinding = new ActivityPluginBinding(activity);
        plugin.onAttachedToActivity(activityBinding);
    }

    /**
     * Builds the arguments every pay call sends, with payMode fixed to DIRECT. Tests overwrite or
     * add keys for other cases.
     */
    private static Map<String, Object> payArgs(String payMethod, String orderRef, String payRef) {
        Map<String, Object> args = new HashMap<>();
        args.put("payMode", "DIRECT");
        args.put("payMethod", payMethod);
        args.put("orderRef", orderRef);
        args.put("payRef", payRef);
        return args;
    }

    /**
     * The expected pay reply echoes the call's payMode, payMethod, orderRef and payRef and adds
     * code and msg, so a reply map compares equal only if every echoed field matches.
     */
    private static Map<String, Object> payReply(int code, String msg, String payMethod, String orderRef, String payRef) {
        Map<String, Object> reply = payArgs(payMethod, orderRef, payRef);
        reply.put("code", code);
        reply.put("msg", msg);
        return reply;
    }

    private static Map<String, Object> alipayPlusArgs(String payMethod) {
        Map<String, Object> args = payArgs(payMethod, "R2", "P2");
        Map<String, Object> session = new HashMap<>();
        session.put("paymentSessionData", "psd");
        args.put("aLiPayPlus", session);
        return args;
    }

    /**
     * For calls that must answer synchronously. It fails if the method is unanswered or not
     * implemented, and otherwise returns the reply value, which may be null.
     */
    private Object call(String channel, String method, Object args) {
        Reply reply = messenger.callFromDart(channel, method, args);
        assertTrue(method + " answered", reply.isAnswered());
        assertFalse(method + " implemented", reply.isNotImplemented());
        return reply.getValue();
    }

    @Test
    public void attachRegistersTheThreeChannelsAndReattachUsesTheNewActivity() {
        // With no wallet resolvable the check is false, and with no "route" extra the initial
        // route is "/". The observer's didOpen answers null.
        assertEquals(Boolean.FALSE, call(PAY, "isAliPayInstalled", null));
        assertEquals("/", call(ROUTER, "getInitialRoute", null));
        assertNull(call(OBSERVER, "didOpen", null));

        // After a configuration change the plugin must take the recreated activity. The initial
        // route is then read from that activity's "route" extra, which gives "/orders".
        plugin.onDetachedFromActivityForConfigChanges();
        Intent intent = new Intent(activity, FragmentActivity.class).putExtra("route", "/orders");
        FragmentActivity recreated = Robolectric.buildActivity(FragmentActivity.class, intent).setup().get();
        plugin.onReattachedToActivityForConfigChanges(new ActivityPluginBinding(recreated));
        assertEquals("/orders", call(ROUTER, "getInitialRoute", null));
        Map<String, Object> octopus = payArgs("OCTOPUS", "R", "P");
        octopus.put("octopusUri", "octopus://mer/pay?t=2");
        // An Octopus pay starts its activity from the recreated activity with request code 10000,
        // and the old activity starts nothing.
        messenger.callFromDart(PAY, "pay", octopus);
        assertEquals(10000, shadowOf(recreated).getNextStartedActivityForResult().requestCode);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void activityAttachBeforeEngineAttachRegistersNothing() {
        BinaryMessenger lateMessenger = new BinaryMessenger();
        ChannelsPlugin late = new ChannelsPlugin();
        // The activity is attached before the engine. The assertions show that none of the three
        // channels answers even after the engine attaches afterwards.
        late.onAttachedToActivity(new ActivityPluginBinding(activity));
        late.onAttachedToEngine(new FlutterPlugin.FlutterPluginBinding(activity.getApplicationContext(), lateMessenger));
        assertTrue(lateMessenger.callFromDart(PAY, "isAliPayInstalled", null).isNotImplemented());
        assertTrue(lateMessenger.callFromDart(ROUTER, "getInitialRoute", null).isNotImplemented());
        assertTrue(lateMessenger.callFromDart(OBSERVER, "didOpen", null).isNotImplemented());
    }

    @Test
    public void appChecksSeeOnlyAppsThatResolveTheirScheme() {
        // Pairs each installed-app check with the URI whose ACTION_VIEW intent must resolve for
        // the check to return true.
        String[][] checks = {{"isAliPayHKInstalled", "alipayhk://"}, {"isAliPayInstalled", "alipays://"},
                {"isOctopusInstalled", "octopus://mer"}};
        for (String[] check : checks) {
            // Nothing resolves yet, so every check is false.
            assertEquals(check[0], Boolean.FALSE, call(PAY, check[0], null));
        }
        for (String[] check : checks) {
            ResolveInfo info = new ResolveInfo();
            info.activityInfo = new ActivityInfo();
            info.activityInfo.packageName = "app." + check[0];
            info.activityInfo.name = "Wallet";
            // Registers a resolvable activity for the check's own scheme only. The check then
            // turns true, while the earlier assertions are unaffected.
            shadowOf(activity.getPackageManager())
                    .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(check[1])), info);
            assertEquals(check[0], Boolean.TRUE, call(PAY, check[0], null));
        }
    }

    @Test
    public void payPalCancelFailureAndSuccessAnswerWithTheirOwnCodes() {
        // payRef is sent as the PayPal order id (see 357), and payPalClientId configures the
        // client.
        Map<String, Object> args = payArgs("PAYPAL", "R1", "ORDER-1");
        args.put("payPalClientId", "cid");
        // the outcome's error and paid order id (both null: cancelled), then the reply
        Object[][] table = {{null, null, payReply(999, "USER CANCELED", "PAYPAL", "R1", "")},
                {new PayPalSDKError("card declined"), null, payReply(999, "card declined", "PAYPAL", "R1", "")},
                {null, "PAID-7", payReply(0, "success", "PAYPAL", "R1", "PAID-7")}};
        for (Object[] row : table) {
            // Sets the outcome for the next started checkout, so each pay call in the loop meets
            // its own row.
            PayPalWebCheckoutClient.setNextOutcome((PayPalSDKError) row[0], (String) row[1]);
            assertEquals(row[2], call(PAY, "pay", args));
        }

        // Inspects the last client the plugin started. It is configured with the given client id,
        // the LIVE environment and a fixed return-URL scheme, and it checks out the payRef order
        // with the PAYPAL funding source.
        PayPalWebCheckoutClient client = PayPalWebCheckoutClient.lastStarted();
        assertEquals("cid", client.config.clientId);
        assertEquals(Environment.LIVE, client.config.environment);
        assertEquals("com.example.channels.paypal", client.returnUrlScheme);
        assertEquals("ORDER-1", client.request.orderId);
        assertEquals(PayPalWebCheckoutFundingSource.PAYPAL, client.request.fundingSource);
    }

    @Test
    public void alipayPlusEventCodesMapToReplyCodes() {
        // Each row gives the event code, the payMethod and the expected reply code. The five
        // ALIPAY_CN codes are answered with 0 and SDK_PAYMENT_FAIL with ALIPAY_HK with 1, always
        // with an empty msg.
        Object[][] table = {{"SDK_PAYMENT_SUCCESSFUL", "ALIPAY_CN", 0}, {"SDK_PAYMENT_CANCEL", "ALIPAY_CN", 0},
                {"SDK_PAYMENT_ERROR", "ALIPAY_CN", 0}, {"SDK_PAYMENT_PROCESSING", "ALIPAY_CN", 0},
                {"SDK_FORM_VERIFICATION_FAILED", "ALIPAY_CN", 0}, {"SDK_PAYMENT_FAIL", "ALIPAY_HK", 1}};
        for (Object[] row : table) {
            // Sets the event code that the next started payment reports.
            w1.a_2.setNextEventCode((String) row[0]);
            // The aLiPayPlus map carries paymentSessionData, which sends the payment through
            // w1.a_2 instead of a redirect.
            Object reply = call(PAY, "pay", alipayPlusArgs((String) row[1]));
            assertEquals((String) row[0], payReply((Integer) row[2], "", (String) row[1], "R2", "P2"), reply);
        }
        w1.a_2 payment = w1.a_2.lastStarted();
        // The payment gets the session data from the args, an en_US locale, and showLoading and
        // sandbox options as the strings "false".
        assertEquals("psd", payment.paymentSessionData);
        assertEquals(new Locale("en", "US"), payment.config.locale);
        assertEquals("false", payment.config.options.get("showLoading"));
        assertEquals("false", payment.config.options.get("sandbox"));
        // An event code outside the table produces no reply at all, so the Dart side would keep
        // waiting.
        w1.a_2.setNextEventCode("SDK_SOMETHING_ELSE");
        assertFalse(messenger.callFromDart(PAY, "pay", alipayPlusArgs("ALIPAY_CN")).isAnswered());
    }

    @Test
    public void redirectAndOctopusAnswerWhenTheirActivityReturns() {
        Map<String, Object> redirect = payArgs("ALIPAY_CN", "R3", "P3");
        // An aLiPayPlus map holding a url instead of paymentSessionData makes the ALIPAY_CN
        // payment a redirect to that URI.
        Map<String, Object> alipayPlus = new HashMap<>();
        alipayPlus.put("url", "alipays://x");
        redirect.put("aLiPayPlus", alipayPlus);
        Map<String, Object> octopus = payArgs("OCTOPUS", "R4", "P4");
        octopus.put("octopusUri", "octopus://mer/pay?t=1");
        // Each case pairs the args with the ACTION_VIEW data URI and the request code they must
        // start: 20000 for the Alipay redirect and 10000 for Octopus.
        Object[][] cases = {{redirect, "alipays://x", 20000}, {octopus, "octopus://mer/pay?t=1", 10000}};

        for (Object[] c : cases) {
            Map<?, ?> args = (Map<?, ?>) c[0];
            // The reply stays pending until the matching activity result arrives.
            Reply reply = messenger.callFromDart(PAY, "pay", args);
            ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
            assertEquals(Intent.ACTION_VIEW, started.intent.getAction());
            assertEquals(c[1], started.intent.getDataString());
            assertEquals(c[2], started.requestCode);
            // A result with another request code, 10001, is not consumed and leaves the call
            // unanswered.
            assertFalse(activityBinding.onActivityResult(10001, -1, null));
            assertFalse(reply.isAnswered());

            // The matching request code is consumed. Even result code 0, which Android uses for
            // RESULT_CANCELED, is answered with code 0 and an empty msg.
            assertTrue(activityBinding.onActivityResult((Integer) c[2], 0, null));
            String method = (String) args.get("payMethod");
            assertEquals(payReply(0, "", method, (String) args.get("orderRef"), (String) args.get("payRef")),
                    reply.getValue());
        }
    }

    @Test
    public void payWithoutActivityOrAChannelForItsModeAndMethodIsAnErrorAndUnknownMethodsAreNotImplemented() {
        Map<String, Object> web = payArgs("PAYPAL", "R5", "P5");
        web.put("payMode", "WEB");
        // Both PAYPAL in WEB mode and CARD in DIRECT mode have no channel to pay through, so both
        // are answered with the UNSUPPORTED_PAY error.
        for (Map<String, Object> args : List.of(web, payArgs("CARD", "R6", "P6"))) {
            assertEquals("UNSUPPORTED_PAY", messenger.callFromDart(PAY, "pay", args).getErrorCode());
        }
        // A binding whose activity is null stands for a detached activity. Pay then fails with
        // NO_ACTIVITY before any payMethod is tried.
        plugin.onReattachedToActivityForConfigChanges(new ActivityPluginBinding(null));
        Reply reply = messenger.callFromDart(PAY, "pay", payArgs("PAYPAL", "R1", "ORDER-1"));
        assertEquals("NO_ACTIVITY", reply.getErrorCode());
        assertEquals("Activity is not attached", reply.getErrorMessage());

        // A method the pay channel does not know is reported as not implemented rather than as an
        // error.
        assertTrue(messenger.callFromDart(PAY, "refund", null).isNotImplemented());
    }

    @Test
    public void routerAndObserverAnswerTheirMethods() {
        // The router's open, register and back methods and the observer's didBack each answer
        // null. Other methods such as close and didReplace are not implemented.
        for (String method : new String[] {"open", "register", "back"}) {
            assertNull(call(ROUTER, method, "/detail"));
        }
        assertNull(call(OBSERVER, "didBack", "/"));
        assertTrue(messenger.callFromDart(ROUTER, "close", null).isNotImplemented());
        assertTrue(messenger.callFromDart(OBSERVER, "didReplace", null).isNotImplemented());
    }
}
