/*
 * Acts as a Flutter engine for two plug-ins, sending method calls on named channels through one
 * shared BinaryMessenger and printing each reply. The channels plug-in is attached to the engine
 * and to a FragmentActivity. It is then asked about installed wallet apps, asked to pay in four
 * ways and driven through router and router-observer calls. Two of those payments start an
 * activity, and the test feeds the result back through the kept binding. The remote-config plug-in
 * is then attached to the same messenger after the tracking SDK is initialised, and its calls to
 * Dart are read back at the end.
 */
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import androidx.fragment.app.FragmentActivity;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import app.channels.ChannelsPlugin;
import com.reyun.solar.engine.utils.SharedPreferenceManager;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.BinaryMessenger.Reply;
import io.flutter.plugin.common.MethodCall;
import remoteconfig3.SeRemoteConfigPlugin;
import solar.engine.api.InitConfig;
import solar.engine.api.SdkTestSupport;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * Plays the Flutter engine for app.channels.ChannelsPlugin: attaches it, calls its channels as Dart would, prints the replies.
 * Then attaches the tracking SDK's remote-config plug-in (remoteconfig3.SeRemoteConfigPlugin) to the same engine, with the
 * SDK initialised against the backend stand-in, and prints its replies and its calls to Dart.
 */
@RunWith(RobolectricTestRunner.class)
public class FlutterHostExample {
    /**
     * One messenger serves both plug-ins, so the calls to Dart recorded for each channel can be
     * read back after the calls from Dart.
     */
    private final BinaryMessenger messenger = new BinaryMessenger();
    private FragmentActivity activity;

    /**
     * Sends a call as Dart would and prints the reply at once; the reply is returned so that one
     * answered later can be printed again.
     */
    private Reply call(String channel, String method, Object args) {
        Reply reply = messenger.callFromDart(channel, method, args);
        print(channel + " " + method, reply);
        return reply;
    }

    private static void print(String what, Reply reply) {
        // Takes the first state that holds, in this order: unanswered, not implemented, error code
        // set, otherwise success with the value.
        String answer = !reply.isAnswered() ? "(no reply yet)"
                : reply.isNotImplemented() ? "notImplemented"
                : reply.getErrorCode() != null ? "error " + reply.getErrorCode() + ": " + reply.getErrorMessage()
                : "success " + reply.getValue();
        System.out.println(what + " -> " + answer);
    }

    private void printStarted() {
        // Takes the next activity the plug-in started for a result, so it must follow a call that
        // started one.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        System.out.println("  started " + started.intent.getAction() + " " + started.intent.getData()
                + " for request " + started.requestCode);
    }

    /**
     * Builds the argument map shared by every pay call, a DIRECT pay mode plus the method and the
     * two references; each caller adds its method-specific keys.
     */
    private static Map<String, Object> pay(String payMethod, String orderRef, String payRef) {
        Map<String, Object> args = new HashMap<>();
        args.put("payMode", "DIRECT");
        args.put("payMethod", payMethod);
        args.put("orderRef", orderRef);
        args.put("payRef", payRef);
        return args;
    }

    @Test
    public void playTheEngine() throws Exception {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ChannelsPlugin plugin = new ChannelsPlugin();
        // Attached to the engine first, which hands it the messenger, and then to the activity
        // through a binding the test keeps in order to deliver activity results.
        plugin.onAttachedToEngine(new FlutterPlugin.FlutterPluginBinding(activity.getApplicationContext(), messenger));
        ActivityPluginBinding binding = new ActivityPluginBinding(activity);
        plugin.onAttachedToActivity(binding);
        System.out.println("attached ChannelsPlugin to the engine and to " + activity.getClass().getSimpleName());

        String pay = "flutter.channel.pay";
        // These three checks run before any app is registered with the package manager.
        call(pay, "isAliPayHKInstalled", null);
        call(pay, "isAliPayInstalled", null);
        call(pay, "isOctopusInstalled", null);
        ResolveInfo alipay = new ResolveInfo();
        alipay.activityInfo = new ActivityInfo();
        alipay.activityInfo.packageName = "example.wallet";
        alipay.activityInfo.name = "WalletActivity";
        // Registers a resolvable activity for a view intent on that scheme with Robolectric's
        // package manager, so the repeated installed check can answer differently from the first.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("alipays://")), alipay);
        System.out.println("registered an app for alipays://");
        call(pay, "isAliPayInstalled", null);

        Map<String, Object> payPal = pay("PAYPAL", "R1", "ORDER-1");
        payPal.put("payPalClientId", "cid");
        call(pay, "pay", payPal);

        Map<String, Object> session = pay("ALIPAY_HK", "R2", "P2");
        Map<String, Object> sessionData = new HashMap<>();
        sessionData.put("paymentSessionData", "psd");
        session.put("aLiPayPlus", sessionData);
        call(pay, "pay", session);

        Map<String, Object> redirect = pay("ALIPAY_CN", "R3", "P3");
        Map<String, Object> url = new HashMap<>();
        url.put("url", "alipays://x");
        redirect.put("aLiPayPlus", url);
        // The reply is kept because the payment may answer only after the started activity
        // returns; it is printed again once the result is delivered.
        Reply redirectReply = call(pay, "pay", redirect);
        printStarted();
        // Delivers request code 20000 with result code 0 and no data; the printed boolean is
        // whether the binding reports the result as handled.
        System.out.println("  activity result 20000 consumed: " + binding.onActivityResult(20000, 0, null));
        print(pay + " pay (redirect)", redirectReply);

        Map<String, Object> octopus = pay("OCTOPUS", "R4", "P4");
        octopus.put("octopusUri", "octopus://mer/pay?t=1");
        Reply octopusReply = call(pay, "pay", octopus);
        printStarted();
        // The same round trip for the second started activity, using request code 10000.
        System.out.println("  activity result 10000 consumed: " + binding.onActivityResult(10000, 0, null));
        print(pay + " pay (octopus)", octopusReply);

        String router = "flutter.channel.router";
        // Router calls run in the order a page would make them: initial route, open, register and
        // back, then close after the observer reports the open and the back.
        call(router, "getInitialRoute", null);
        call(router, "open", "/detail");
        call(router, "register", "/detail");
        call(router, "back", null);
        String observer = "flutter.channel.router.observer";
        call(observer, "didOpen", "/detail");
        call(observer, "didBack", "/");
        call(router, "close", null);
        playRemoteConfig();
    }

    private void playRemoteConfig() throws Exception {
        // Fresh SDK state (an earlier example in this JVM may have initialised it) and the backend stand-in.
        SdkTestSupport sdk = SdkTestSupport.start();
        try {
            // The JSON uses single quotes and bare keys, which org.json's lenient parser accepts;
            // the two stored entries are in groups g1 and exp7.
            sdk.backend.storeRemoteConfig("c1", new JSONArray("[{name:'color',type:1,value:'red',from:1,group_id:'g1',"
                    + "entity_id:'e1',subject_name:'user',subject_value:'s1',status:1},{name:'btn',type:1,value:'big',"
                    + "from:2,group_id:'exp7',entity_id:'v2',subject_name:'user',subject_value:'s2',status:3}]"));
            sdk.preInit();
            // The SDK's settings (as its settings server would give them) route it to the stand-in.
            String url = sdk.backend.baseUrl();
            SharedPreferenceManager.getInstance().putString("setting_data", new JSONObject().put("ruleDomain", url)
                    .put("receiverDomain", url).put("receiverSDKLogDomain", url).toString());
            // The codes from init are printed as returned, with remote config turned on in the
            // builder.
            System.out.println("SDK init codes " + sdk.init(new InitConfig.SdkConfigBuilder().setRemoteConfigEnabled(true).build())
                    + ", remote config on, backend " + url);

            // Attached with the SDK's application and the shared messenger, so its replies and its
            // calls to Dart go through the same recorder.
            new SeRemoteConfigPlugin().onAttachedToEngine(new FlutterPlugin.FlutterPluginBinding(sdk.app, messenger));
            System.out.println("attached SeRemoteConfigPlugin to the engine");
            String rc = "com.solar.engine.remote.config.sdk/api";
            // Local defaults are passed as a JSON string: color with a value different from the
            // stored red, and a numeric limit of 5 that has no stored entry.
            call(rc, "setRemoteDefaultConfig", "[{name:'color',type:1,value:'blue'},{name:'limit',type:2,value:5}]");
            // LinkedHashMap keeps level before vip, in the order they were put.
            Map<String, Object> user = new LinkedHashMap<>();
            user.put("level", 5);
            user.put("vip", true);
            call(rc, "setRemoteConfigUserProperties", user);
            // Asks for one key by the fast path and by the async path, then for all keys
            // asynchronously.
            call(rc, "fastFetchRemoteConfig", "color");
            call(rc, "asyncFetchRemoteConfig", "color");
            call(rc, "asyncFetchRemoteConfigAll", null);
            // The host idles the main looper, where the plug-in posts its calls to Dart.
            SdkTestSupport.waitFor(() -> messenger.callsToDart(rc).size() >= 2);
            call(rc, "fastFetchRemoteConfigAll", null);
            // A method name that no handler knows, to show the reply the plug-in gives for it.
            call(rc, "unknownMethod", null);
            for (MethodCall toDart : messenger.callsToDart(rc)) {
                System.out.println("  to Dart: " + toDart.method + " " + toDart.arguments);
            }
        } finally {
            // Stops the SDK support even when a call above throws, so a later test in the same JVM
            // starts fresh.
            sdk.stop();
        }
    }
}
