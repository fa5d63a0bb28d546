/*
 * Robolectric tests for the provider initialisation and the WebView render factory. setUp removes
 * the registered factory and runs the default provider init again, so each test gets a fresh
 * factory. The tests then check which renderer the factory picks for each display mode, which
 * popup activity and extras each popup mode starts, and what a default popup state puts in its
 * bundle. The popup helper renders a popup state and hands back the Intent that rendering started,
 * which the popup tests inspect.
 */
package app.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;
import android.webkit.WebView;

import java.lang.reflect.Field;
import java.util.Map;

import app.component.DefaultComponentProvider;
import app.component.DefaultServiceProvider;
import app.component.ComponentProvider;
import app.config.InitOptions;
import app.json.bridge.RegistryAdapter;
import app.json.bridge.SimpleRegistryAdapter;
import app.json.bridge.WeakCacheFactory;
import app.provider.core.ProviderRegistry;
import app.provider.spi.CacheProvider;
import app.provider.spi.RegistryProvider;
import app.provider.spi.ServiceProvider;
import app.provider.spi.SimpleRegistryProvider;
import app.provider.spi.WebViewRenderFactoryProvider;
import app.render.base.DefaultRenderer;
import app.render.model.RenderOptions;
import app.render.model.RenderRequest;
import app.webview.provider.DefaultProviderInit;

import com.alipay.ams.component.display.DisplayMode;
import com.alipay.ams.component.display.PopupMode;
import com.alipay.plus.webview.card.view.FullScreenPopupActivity;
import com.alipay.plus.webview.card.view.H5TransparentActivity;
import com.alipay.plus.webview.card.view.HalfLandPopupActivity;

import launch.LaunchParams;
import popup.PopupWindowState;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class CardRenderTest {
    private Activity activity;
    /**
     * Set anew in setUp from the registry, so no test sees a factory left over from an earlier
     * test.
     */
    private WebViewRenderFactoryProvider factory;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The registry's static PROVIDERS map outlives a single test. The test at 141 shows that
        // init keeps a factory that is already registered, so without this removal a factory
        // registered by an earlier test would survive into this one.
        Field providers = ProviderRegistry.class.getDeclaredField("PROVIDERS");
        providers.setAccessible(true);
        ((Map<?, ?>) providers.get(null)).remove(WebViewRenderFactoryProvider.class);
        // Runs with default InitOptions and registers the default factory and the other providers
        // checked at 132-137.
        new DefaultProviderInit().init(activity, new InitOptions());
        factory = ProviderRegistry.get(WebViewRenderFactoryProvider.class);
    }

    /**
     * Renders a popup state for the given mode and returns the next activity Intent that the
     * application recorded. Callers pass either the activity or the application as the context,
     * which decides whether NEW_TASK is set.
     */
    private Intent popup(android.content.Context context, PopupMode mode) {
        // The state is always built on the test activity, even when the render context is the
        // application. The test at 181 relies on this.
        PopupWindowState state = new PopupWindowState(activity, "pay");
        state.popupMode = mode;
        state.params.put("url", "https://card.example/p");
        // A popup renders to null because it shows by starting an activity rather than by
        // returning a view. The renderer is created from one RenderRequest and rendered with a
        // second, equal one.
        assertNull(factory.createRenderer(new RenderRequest(context, state)).render(new RenderRequest(context, state), new RenderOptions()));
        return shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void providerInitRegistersDefaultsAndKeepsAFactory() throws Exception {
        assertTrue(factory instanceof RendererFactory);
        assertTrue(ProviderRegistry.get(CacheProvider.class) instanceof WeakCacheFactory);
        assertTrue(ProviderRegistry.get(ComponentProvider.class) instanceof DefaultComponentProvider);
        assertTrue(ProviderRegistry.get(RegistryProvider.class) instanceof RegistryAdapter);
        assertTrue(ProviderRegistry.get(SimpleRegistryProvider.class) instanceof SimpleRegistryAdapter);
        assertTrue(ProviderRegistry.get(ServiceProvider.class) instanceof DefaultServiceProvider);

        // An app-supplied factory registered before init must survive it. Init only fills in a
        // factory when none is registered.
        WebViewRenderFactoryProvider own = request -> new DefaultRenderer();
        ProviderRegistry.register(WebViewRenderFactoryProvider.class, own);
        new DefaultProviderInit().init(activity, new InitOptions());
        assertSame(own, ProviderRegistry.get(WebViewRenderFactoryProvider.class));

        RegistryProvider registry = ProviderRegistry.get(RegistryProvider.class);
        JSONObject json = new JSONObject().put("k", 1);
        // The handler returns true only when the payload's k is 1. dispatch reports that return
        // value.
        registry.register("e", (name, data) -> data.optInt("k") == 1);
        assertTrue(registry.dispatch("e", json));
        // The simple registry sees a handler registered on the RegistryProvider, so the two
        // adapters share their handlers.
        assertTrue(ProviderRegistry.get(SimpleRegistryProvider.class).dispatch("e", json));
        registry.unregister("e");
        // Once "e" is unregistered, dispatch finds no handler and returns false.
        assertFalse(registry.dispatch("e", json));
    }

    @Test
    public void factoryPicksRendererByDisplayMode() {
        LaunchParams card = new LaunchParams("pay");
        // CARD_VIEW selects CardRenderer, whose render returns a WebView that has already loaded
        // the params' url.
        card.displayMode = DisplayMode.CARD_VIEW;
        card.params.put("url", "https://card.example/c");
        RenderRequest request = new RenderRequest(activity, card);
        assertTrue(factory.createRenderer(request) instanceof CardRenderer);
        WebView view = (WebView) factory.createRenderer(request).render(request, new RenderOptions());
        assertEquals("https://card.example/c", shadowOf(view).getLastLoadedUrl());

        // A PopupWindowState selects PopupRenderer even without a popupMode set.
        assertTrue(factory.createRenderer(new RenderRequest(activity, new PopupWindowState(activity, "pay"))) instanceof PopupRenderer);
        // LaunchParams without a display mode falls back to DefaultRenderer, which renders null.
        RenderRequest other = new RenderRequest(activity, new LaunchParams("pay"));
        assertTrue(factory.createRenderer(other) instanceof DefaultRenderer);
        assertNull(factory.createRenderer(other).render(other, new RenderOptions()));
    }

    @Test
    public void popupStartsActivityForItsMode() {
        // PORTRAIT_FULL maps to FullScreenPopupActivity. The extras carry the url, a windowGravity
        // of -1 and the mode's name.
        Intent full = popup(activity, PopupMode.PORTRAIT_FULL);
        assertEquals(FullScreenPopupActivity.class.getName(), full.getComponent().getClassName());
        Bundle extras = full.getExtras();
        assertEquals("https://card.example/p", extras.getString("url"));
        assertEquals(-1, extras.getInt("windowGravity"));
        assertEquals("PORTRAIT_FULL", extras.getString("popupMode"));
        // No NEW_TASK flag is set, because an Activity context can start an activity in its own
        // task.
        assertEquals(0, full.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);

        assertEquals(HalfLandPopupActivity.class.getName(), popup(activity, PopupMode.LANDSCAPE_HALF).getComponent().getClassName());

        // Rendered from the application context, where Android requires NEW_TASK to start an
        // activity. UNSPECIFIED goes to H5TransparentActivity and stays UNSPECIFIED because there
        // is no activity window to resolve it from.
        Intent plain = popup(RuntimeEnvironment.getApplication(), PopupMode.UNSPECIFIED);
        assertEquals(H5TransparentActivity.class.getName(), plain.getComponent().getClassName());
        assertEquals("UNSPECIFIED", plain.getStringExtra("popupMode"));
        assertTrue((plain.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    @Config(qualifiers = "land")
    public void unspecifiedPopupModeIsResolvedFromTheWindow() {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Intent intent = popup(activity, PopupMode.UNSPECIFIED);
        assertEquals(H5TransparentActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("LANDSCAPE_HALF", intent.getStringExtra("popupMode"));
    }

    @Test
    public void popupBundle() {
        // A fresh state's bundle carries the target name, POPUP as its display mode, UNSPECIFIED
        // under "ScreenOrientation" and -1 gravity.
        Bundle bundle = new PopupWindowState(activity, "pay").toBundle();
        assertEquals("pay", bundle.getString("targetName"));
        assertEquals("POPUP", bundle.getString("displayMode"));
        assertEquals("UNSPECIFIED", bundle.getString("ScreenOrientation"));
        assertEquals(-1, bundle.getInt("windowGravity"));
    }
}
