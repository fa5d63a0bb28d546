/*
 * Checks HostnameVerifierUtils.initHostnameVerifier, which stores the application context in
 * AppContextHolder and installs a hostname verifier on the shared HttpClient. The tests swap the
 * platform's default HttpsURLConnection verifier for one that records each host. They then read
 * the verifier from a connection opened through HttpClient and see which hosts reach the default.
 */
package http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.Log;
import org.robolectric.RuntimeEnvironment;
import httpclient.HttpClient;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class HostnameVerifierUtilsTest {
    private final List<String> defaultAsked = new ArrayList<>();
    private HostnameVerifier platformDefault;

    @Before
    public void recordDefaultVerifier() {
        // Clears state that the singletons keep between tests, so each test starts with no context
        // and no verifier.
        AppContextHolder.SingletonHolder.INSTANCE.context = null;
        HttpClient.getInstance().setHostnameVerifier(null);
        platformDefault = HttpsURLConnection.getDefaultHostnameVerifier();
        // The recorder accepts every host, since List.add returns true; the platform verifier is
        // put back after each test.
        HttpsURLConnection.setDefaultHostnameVerifier((host, session) -> defaultAsked.add(host));
    }

    @After
    public void restoreDefaultVerifier() {
        HttpsURLConnection.setDefaultHostnameVerifier(platformDefault);
    }

    private static HostnameVerifier installed() throws Exception {
        // No connect call is made; the connection is only read for the verifier it was given.
        return ((HttpsURLConnection) HttpClient.getInstance().open(new URL("https://api.example.test/"))).getHostnameVerifier();
    }

    @Test
    public void theNamedHostsCertificateIsCheckedToo() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        HostnameVerifierUtils.initHostnameVerifier(context, "api.example.test");
        // The holder keeps the application context, not the context passed in.
        assertSame(context.getApplicationContext(), AppContextHolder.getContext());
        HostnameVerifier verifier = installed();
        // Both the named host, given here in upper case, and an unrelated host are passed on to
        // the default verifier.
        verifier.verify("API.EXAMPLE.TEST", null);
        verifier.verify("other.example.test", null);
        assertEquals(List.of("API.EXAMPLE.TEST", "other.example.test"), defaultAsked);
    }

    @Test
    public void emptyNameOrNullContext() throws Exception {
        // A null context is logged as a warning and leaves the holder empty, but a verifier is
        // still installed and defers to the default.
        HostnameVerifierUtils.initHostnameVerifier(null, "");
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.type == Log.WARN
                && l.msg.equals("SobotHttpUtils init: context is null, please check!")));
        assertNull(AppContextHolder.getContext());
        HostnameVerifier verifier = installed();
        assertNotNull(verifier);
        verifier.verify("api.example.test", null);
        assertEquals(List.of("api.example.test"), defaultAsked);
    }
}
