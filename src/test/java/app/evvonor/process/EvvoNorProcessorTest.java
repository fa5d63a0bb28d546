/*
 * Tests EvvoNorProcessor. process logs one WalletChecker line that lists the OAuth addresses taken
 * from authUrlInfo.metaData and whether an app can open the client address. shouldRedirect decides
 * redirects from request flags. checks clears the Robolectric log, processes one request and
 * returns only that call's WalletChecker messages, so each assertion sees a single run.
 */
package app.evvonor.process;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import app.payment.WalletRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class EvvoNorProcessorTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private static WalletRequest request(String json) throws Exception {
        return new WalletRequest(new JSONObject(json));
    }

    /** The WalletChecker lines written while the request is processed. */
    private List<String> checks(String json) throws Exception {
        // The log is shared across calls, so it is cleared first to leave only this request's
        // lines.
        ShadowLog.clear();
        EvvoNorProcessor.process(context, request(json));
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("WalletChecker")) {
            lines.add(item.msg);
        }
        return lines;
    }

    @Test
    public void processChecksOAuthAddressesOnce() throws Exception {
        String defaults = "{\"authUrlInfo\":{\"metaData\":{\"gateway\":\"https://gw.example.com\",\"default\":\"examplewallet://auth\"}}}";
        // With gateway and default but no client, the client, app and mPlug addresses all take the
        // default address.
        assertEquals(List.of("check gateway=https://gw.example.com client=examplewallet://auth app=examplewallet://auth"
                + " mPlug=examplewallet://auth available=false"), checks(defaults));

        // With a client but no gateway, the gateway, app and mPlug values are empty, and the
        // default address goes unused.
        assertEquals(List.of("check gateway= client=examplewallet://client app= mPlug= available=false"),
                checks("{\"authUrlInfo\":{\"metaData\":{\"client\":\"examplewallet://client\",\"default\":\"d://x\"}}}"));

        // Registers an activity with a VIEW filter for the examplewallet scheme, so that the
        // client address resolves and the same request now reports available=true.
        ShadowPackageManager pm = shadowOf(context.getPackageManager());
        ComponentName wallet = new ComponentName("com.example.wallet", "com.example.wallet.AuthActivity");
        pm.addActivityIfNotPresent(wallet);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataScheme("examplewallet");
        pm.addIntentFilterForActivity(wallet, filter);
        assertTrue(checks(defaults).get(0).endsWith("available=true"));

        // Neither a request without authUrlInfo nor one whose authUrlInfo lacks metaData logs a
        // line.
        assertTrue(checks("{}").isEmpty());
        assertTrue(checks("{\"authUrlInfo\":{}}").isEmpty());
    }

    @Test
    public void shouldRedirectOnlyWhileOAuthPending() throws Exception {
        // In these cases redirect needs oauthPending plus either loginRequired without
        // nativeLogin, or redirectFlow with authType REDIRECT; a POPUP authType or a missing
        // oauthPending gives false.
        assertTrue(EvvoNorProcessor.shouldRedirect(request("{\"oauthPending\":true,\"loginRequired\":true}")));
        assertTrue(EvvoNorProcessor.shouldRedirect(request("{\"oauthPending\":true,\"redirectFlow\":true,\"authType\":\"REDIRECT\"}")));
        assertFalse(EvvoNorProcessor.shouldRedirect(request("{\"loginRequired\":true,\"redirectFlow\":true,\"authType\":\"REDIRECT\"}")));
        assertFalse(EvvoNorProcessor.shouldRedirect(request("{\"oauthPending\":true,\"loginRequired\":true,\"nativeLogin\":true}")));
        assertFalse(EvvoNorProcessor.shouldRedirect(request("{\"oauthPending\":true,\"redirectFlow\":true,\"authType\":\"POPUP\"}")));
    }
}
