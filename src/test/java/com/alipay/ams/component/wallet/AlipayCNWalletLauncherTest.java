/*
 * Exercises a wallet payment launcher under Robolectric. canHandlePayment accepts a request whose
 * wallets list holds one entry with an app identifier and a scheme URL, and refuses two entries, a
 * missing scheme URL, an empty type or data, and non-JSON. handlePayment then either runs PayTask
 * with the entry's orderInfo and maps its result status to an event, opens the wallet when the
 * identified package resolves the URL, or reports jumpToWallet. Results arrive through
 * PaymentCallback on the main looper's thread, which is why the tests pump the main looper while
 * waiting.
 */
package com.alipay.ams.component.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;

import payment.PaymentRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class AlipayCNWalletLauncherTest {
    /**
     * Redirection info shared by the payloads: the wallet's package and the scheme URL it should
     * open.
     */
    private static final String INFO = "\"appIdentifier\":\"com.example.wallet\",\"schemeUrl\":\"examplewallet://pay?o=1\"";
    private static final String ONE = "{\"wallets\":[{\"redirectionInfo\":{" + INFO + "}}]}";
    /**
     * The same single wallet plus an orderInfo, which sends the payment through PayTask.
     */
    private static final String ORDER = "{\"wallets\":[{\"redirectionInfo\":{" + INFO + ",\"orderInfo\":\"o=1\"}}]}";

    private final AlipayCNWalletLauncher launcher = new AlipayCNWalletLauncher();
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    static class Callback implements AlipayCNWalletLauncher.PaymentCallback {
        /**
         * Volatile because the launcher may call back from another thread while pay() polls these
         * fields from the test thread.
         */
        volatile String event;
        volatile String data;
        volatile Thread thread;

        public void onEvent(String event) {
            this.thread = Thread.currentThread();
            this.event = event;
        }

        public void onEventWithData(String event, String data) {
            // data is stored before onEvent sets event, so once pay() sees a non-null event the
            // data is already visible.
            this.data = data;
            onEvent(event);
        }
    }

    private static boolean canHandle(String type, String data) {
        return new AlipayCNWalletLauncher().canHandlePayment(new PaymentRequest(type, data));
    }

    /** Runs handlePayment and the main Looper until the callback is called. */
    private Callback pay(String data) throws Exception {
        Callback callback = new Callback();
        launcher.handlePayment(activity, new PaymentRequest("ALIPAY_CN", data), callback);
        // Polls for at most 250 rounds of 20 ms, about five seconds, idling the main looper each
        // round since the callback is posted there; on timeout the returned callback's event is
        // still null.
        for (int i = 0; i < 250 && callback.event == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return callback;
    }

    /** An Activity of the package that opens ACTION_VIEW of the scheme. */
    private static void installHandler(String packageName, String scheme) {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // Registers an activity in the package with a VIEW filter for the scheme, so intent
        // resolution finds that package.
        ComponentName component = new ComponentName(packageName, packageName + ".PayActivity");
        pm.addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataScheme(scheme);
        pm.addIntentFilterForActivity(component, filter);
    }

    @Test
    public void canHandleOnlyOneUsableWallet() {
        assertTrue(canHandle("ALIPAY_CN", ONE));

        String two = "{\"wallets\":[{\"redirectionInfo\":{" + INFO + "}},{\"redirectionInfo\":{" + INFO + "}}]}";
        // Two wallets are refused, as are a wallet lacking a scheme URL, an empty type, empty data
        // and unparsable JSON.
        assertFalse(canHandle("ALIPAY_CN", two));
        assertFalse(canHandle("ALIPAY_CN", "{\"wallets\":[{\"redirectionInfo\":{\"appIdentifier\":\"com.example.wallet\"}}]}"));
        assertFalse(canHandle("", ONE));
        assertFalse(canHandle("ALIPAY_CN", ""));
        assertFalse(canHandle("ALIPAY_CN", "not json"));
    }

    @Test
    public void payTaskStatusesMapToEvents() throws Exception {
        // status, event and the start of its data; failed and missing statuses fall back to handing
        // over to the wallet
        String[][] table = {{"6001", "EVENT_PAYMENT_CANCELED", "{resultStatus=6001, "},
                {"9000", "EVENT_PAYMENT_SUCCESS", "{resultStatus=9000, "},
                {"8000", "EVENT_PAYMENT_PROCESSING", "{resultStatus=8000, "},
                {"4000", "jumpToWallet", null}, {null, "jumpToWallet", null}};
        for (String[] row : table) {
            // setNextResultStatus chooses the status the next PayTask run reports, and
            // lastOrderInfo returns the order string that run was given.
            PayTask.setNextResultStatus(row[0]);
            Callback callback = pay(ORDER);
            assertEquals("o=1", PayTask.lastOrderInfo());
            // The status doubles as the assertion message, so a failing row names itself.
            assertEquals(row[0], row[1], callback.event);
            if (row[2] != null) {
                // Only the leading resultStatus part is compared; the rest of the data string is
                // left unchecked.
                assertTrue(callback.data, callback.data.startsWith(row[2]));
            }
            // Each row also proves the callback arrived on the main looper's thread.
            assertSame(Looper.getMainLooper().getThread(), callback.thread);
        }
    }

    @Test
    public void handsOverToInstalledWallet() throws Exception {
        // With no app resolving the scheme, the launcher reports jumpToWallet.
        assertEquals("jumpToWallet", pay(ONE).event);
        installHandler("com.other.app", "examplewallet");
        // An app in a different package that handles the scheme is not enough; the resolver must
        // belong to the wallet's own package.
        assertEquals("jumpToWallet", pay(ONE).event);
        installHandler("com.example.wallet", "examplewallet");
        // Once the wallet's package handles the scheme, the launcher opens it and reports
        // EVENT_PAYMENT_CALL_URL.
        assertEquals("EVENT_PAYMENT_CALL_URL", pay(ONE).event);

        installHandler("com.example.wallet", "https");
        // An https applinkUrl is opened the same way when the wallet's package handles https, even
        // with no scheme URL.
        assertEquals("EVENT_PAYMENT_CALL_URL", pay("{\"wallets\":[{\"redirectionInfo\":{\"appIdentifier\":\"com.example.wallet\","
                + "\"applinkUrl\":\"https://wallet.example.com/pay\"}}]}").event);
        // Unparsable data is reported as runtime#exception instead of being thrown.
        assertEquals("runtime#exception", pay("not json").event);
    }
}
