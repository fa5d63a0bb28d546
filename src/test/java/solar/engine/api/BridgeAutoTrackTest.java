/*
 * Exercises, under Robolectric, the app-data bridge that a WebView page calls, along with the
 * automatic screen-view and click events. One test drives the bridge directly and reads back the
 * JavaScript it evaluated on the WebView: first as the answer to a request, then as pushes after
 * login and channel changes. The other two tests switch on every auto-track option through a
 * shared helper before init, run small activities through their lifecycle and read the captured
 * events through the SdkTestSupport rule. One of them also uses reflection to count the auto-track
 * layout listeners on the decor view.
 */
package solar.engine.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.Button;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import app.jsbridge.AppDataInterface;
import app.tracking.AutoTrackManager;
import app.tracking.SdkCore;
import autotrack.AutoTrackConfig;
import autotrack.AutoTrackPage;

/** The WebView JS bridge, and auto-tracked screen views and clicks. */
@RunWith(RobolectricTestRunner.class)
public class BridgeAutoTrackTest {
    /**
     * The rule supplies the init helpers, the fake backend and the event capture that every test
     * here relies on, and JUnit sets it up around each test.
     */
    @Rule
    public final SdkTestSupport sdk = new SdkTestSupport();

    public static class PageA extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Drops the first four characters of the runtime simple name, so "PageA" gets the
            // title "A" and "PageB" gets "B". The screen-view assertions compare against these
            // titles.
            setTitle(getClass().getSimpleName().substring(4));
        }
    }

    /** Holds a button "Go" whose own listener counts its clicks. */
    public static class PageB extends PageA {
        /**
         * Records each view the button's own listener receives, so a test can check that the app's
         * listener still fires once auto-tracking is on.
         */
        final List<View> clicks = new CopyOnWriteArrayList<>();

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Button go = new Button(this);
            go.setText("Go");
            go.setOnClickListener(clicks::add);
            setContentView(go);
        }
    }

    /**
     * The skip test expects no screen view from this annotated page, even though only PageA is put
     * on the ignore list.
     */
    @AutoTrackPage
    public static class PageC extends PageA {
    }

    @Test
    public void pageGetsTheAppDataAndLaterChanges() throws Exception {
        sdk.initWithCustomDomain();
        Activity page = Robolectric.setupActivity(Activity.class);
        WebView webView = new WebView(page);
        page.setContentView(webView);
        AppDataInterface bridge = SdkCore.getInstance().getAppDataInterface();
        bridge.webView = webView;
        webView.addJavascriptInterface(bridge, "seBridge");

        // Three malformed requests: an empty string, a wrong scheme, and no funcName query. None
        // of them may lead to any evaluated script.
        for (String bad : new String[]{"", "https://interface/getSEAppData?funcName=f", "sesdk://interface/getSEAppData"}) {
            bridge.getSEAppData(bad);
        }
        // Evaluation goes through the main looper, so the looper is drained before the shadow's
        // last script is read.
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(webView).getLastEvaluatedJavascript());

        bridge.getSEAppData("sesdk://interface/getSEAppData?funcName=onSEData");
        ShadowLooper.idleMainLooper();
        String js = shadowOf(webView).getLastEvaluatedJavascript();
        assertTrue(js, js.startsWith("onSEData('") && js.endsWith("')"));
        // Cuts the 10-character prefix "onSEData('" and the 2-character suffix "')" to leave the
        // JSON payload.
        JSONObject data = new JSONObject(js.substring(10, js.length() - 2));
        assertEquals("k-test", data.getString("_appkey"));
        assertEquals(SdkCore.getInstance().getDistinctIdManager().getDistinctId(), data.getString("_distinct_id"));
        assertEquals(2, data.getInt("_package_type"));
        for (String key : new String[]{"_distinct_id_type", "_session_id", "_uuid", "_out", "_upt"}) {
            assertTrue(key, data.has(key));
        }
        JSONObject properties = data.getJSONObject("properties");
        assertEquals("1.3.1.1", properties.getString("_lib_version"));
        assertEquals(1, properties.getInt("_platform"));
        assertTrue(properties.has("_app_name"));

        // Once a request has named the function, later changes are pushed with only the changed
        // field: login sends {"_account_id":...} and setChannel sends
        // {"properties":{"_channel":...}}. waitFor polls because the push arrives asynchronously.
        SolarEngineApi.getInstance().login("acc-1");
        assertTrue(SdkTestSupport.waitFor(() -> "onSEData('{\"_account_id\":\"acc-1\"}')"
                .equals(shadowOf(webView).getLastEvaluatedJavascript())));
        SolarEngineApi.getInstance().setChannel("c");
        assertTrue(SdkTestSupport.waitFor(() -> "onSEData('{\"properties\":{\"_channel\":\"c\"}}')"
                .equals(shadowOf(webView).getLastEvaluatedJavascript())));
        // For the account o'neil\, JSON writes the backslash as two, and the JavaScript string
        // then escapes the quote as \' and doubles each backslash again. The script therefore
        // holds four backslashes.
        SolarEngineApi.getInstance().login("o'neil\\");
        assertTrue(SdkTestSupport.waitFor(() -> "onSEData('{\"_account_id\":\"o\\'neil\\\\\\\\\"}')"
                .equals(shadowOf(webView).getLastEvaluatedJavascript())));
        // A fresh full request must carry the same escaped account id that was pushed.
        bridge.getSEAppData("sesdk://interface/getSEAppData?funcName=onSEData");
        ShadowLooper.idleMainLooper();
        assertTrue(shadowOf(webView).getLastEvaluatedJavascript().contains("\"_account_id\":\"o\\'neil\\\\\\\\\""));
    }

    /**
     * Turns on the master switch and both screen and click tracking; each test calls it before
     * init.
     */
    private static void autoTrackAll() {
        AutoTrackConfig config = AutoTrackConfig.getInstance();
        config.setAutoTrackEnabled(true);
        config.setViewScreenEnabled(true);
        config.setViewClickEnabled(true);
    }

    @Test
    public void screenViewsAndClicksAreTracked() throws Exception {
        autoTrackAll();
        sdk.initWithCustomDomain();
        ActivityController<PageA> a = Robolectric.buildActivity(PageA.class).setup();
        // The first screen view is awaited after A pauses and before B exists, so it can only be
        // A's.
        a.pause();
        sdk.awaitEvent("_appViewScreen");
        PageB b = Robolectric.buildActivity(PageB.class).setup().get();
        // A stops only after B is set up, the order a real page change follows, so B's screen view
        // can name A as referrer.
        a.stop();
        // The content frame's first child is the only view PageB set, the Go button.
        Button go = (Button) ((android.view.ViewGroup) b.findViewById(android.R.id.content)).getChildAt(0);
        go.performClick();
        // The app's own listener still got exactly one click, so tracking leaves it in place.
        assertEquals(List.of(go), b.clicks);

        JSONObject click = sdk.awaitEvent("_appClick").getJSONObject("properties");
        assertEquals("Go", click.getString("_element_content"));
        assertEquals("Button", click.getString("_element_type"));
        // B's screen view may land after the click, so this polls through advanceUntil until both
        // screen views exist.
        assertTrue(SdkTestSupport.advanceUntil(() -> sdk.events("_appViewScreen").size() == 2));
        JSONObject first = sdk.events("_appViewScreen").get(0).getJSONObject("properties");
        JSONObject second = sdk.events("_appViewScreen").get(1).getJSONObject("properties");
        assertEquals("A", first.getString("_page_title"));
        // The page name is the canonical class name, for example
        // solar.engine.api.BridgeAutoTrackTest.PageA.
        assertEquals(PageA.class.getCanonicalName(), first.getString("_page_name"));
        assertEquals("B", second.getString("_page_title"));
        assertEquals("A", second.getString("_referrer_title"));
        assertEquals(1, sdk.events("_appClick").size());
    }

    @Test
    public void skippedPagesGiveNoEventAndAPageKeepsOneLayoutListener() throws Exception {
        autoTrackAll();
        // PageA is ignored by class and PageC carries the annotation, so of the three pages only B
        // should yield a screen view.
        AutoTrackConfig.getInstance().ignoreActivity(PageA.class);
        sdk.initWithCustomDomain();
        Robolectric.buildActivity(PageA.class).setup();
        Robolectric.buildActivity(PageC.class).setup();
        ActivityController<PageB> b = Robolectric.buildActivity(PageB.class).setup();
        JSONObject screen = sdk.awaitEvent("_appViewScreen");
        assertEquals("B", screen.getJSONObject("properties").getString("_page_title"));
        assertEquals(1, sdk.events("_appViewScreen").size());

        // Stopping removes the listener from the decor view and restarting adds one back. A pause
        // and resume without a stop must not add a second one.
        View root = b.get().getWindow().getDecorView();
        assertEquals(1, ourLayoutListeners(root));
        b.pause().stop();
        assertEquals(0, ourLayoutListeners(root));
        b.restart().start().resume();
        assertEquals(1, ourLayoutListeners(root));
        b.pause().resume();
        assertEquals(1, ourLayoutListeners(root));
    }

    /** The auto-track listeners registered on the root's ViewTreeObserver. */
    private static int ourLayoutListeners(View root) throws Exception {
        // The framework field stays null until a listener is first added; that case counts as
        // zero.
        Object listeners = read(root.getViewTreeObserver(), ViewTreeObserver.class, "mOnGlobalLayoutListeners");
        int count = 0;
        // The field holds a copy-on-write array whose backing list sits in its own mData field.
        // Only the manager's listener type is counted, so framework listeners do not affect the
        // result.
        for (Object listener : listeners == null ? List.of() : (List<?>) read(listeners, listeners.getClass(), "mData")) {
            count += listener instanceof AutoTrackManager.ActivityLayoutListener ? 1 : 0;
        }
        return count;
    }

    /**
     * The class is passed separately because getDeclaredField finds only fields declared on that
     * exact class.
     */
    private static Object read(Object target, Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }
}
