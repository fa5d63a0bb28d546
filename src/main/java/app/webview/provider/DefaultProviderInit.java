/*
 * Registers the core providers at startup: a render factory first, then the cache, component,
 * registry, simple registry and service providers. RendererFactory becomes the render factory
 * unless an option is passed and ProviderRegistry already holds one, in which case that one is
 * only logged.
 */
package app.webview.provider;

import android.content.Context;

import app.component.ComponentProvider;
import app.component.DefaultComponentProvider;
import app.component.DefaultServiceProvider;
import app.config.InitOptions;
import app.json.bridge.RegistryAdapter;
import app.json.bridge.SimpleRegistryAdapter;
import app.json.bridge.WeakCacheFactory;
import app.provider.core.BaseProviderInit;
import app.provider.core.ProviderRegistry;
import app.provider.spi.CacheProvider;
import app.provider.spi.RegistryProvider;
import app.provider.spi.ServiceProvider;
import app.provider.spi.SimpleRegistryProvider;
import app.provider.spi.WebViewRenderFactoryProvider;
import app.card.RendererFactory;

import com.alipay.plus.webview.kit.log.AlipayLog;

import logging.AppLogger;

/**
 * 默认 内部核心依赖服务 初始化
 */
public class DefaultProviderInit extends BaseProviderInit {

    @Override
    public void init(Context context, InitOptions option) {
        initRender(option);
        registerDefaultProviders();
    }

    /**
     * 注册 内部所依赖的 默认服务
     */
    public final void registerDefaultProviders() {
        this.register(CacheProvider.class, new WeakCacheFactory());
        this.register(ComponentProvider.class, new DefaultComponentProvider());
        this.register(RegistryProvider.class, new RegistryAdapter());
        this.register(SimpleRegistryProvider.class, new SimpleRegistryAdapter());
        this.register(ServiceProvider.class, new DefaultServiceProvider());

    }

    /**
     * 初始化 渲染配置
     */
    public final void initRender(InitOptions option) {
        try {
            // With a null option the registry is not checked, and RendererFactory is registered
            // regardless.
            if (option != null && ProviderRegistry.get(WebViewRenderFactoryProvider.class) != null) {
                AlipayLog.a("DefaultProviderInitTag", "initRender: has WebViewRenderFactoryProvider");
            } else {
                register(WebViewRenderFactoryProvider.class, new RendererFactory());
            }
        } catch (Exception e) {
            AppLogger.error("initRender", e.getMessage());
        }
    }

}
