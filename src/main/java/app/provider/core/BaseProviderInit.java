/*
 * Subclasses call register from init; each call stores into the shared ProviderRegistry, replacing
 * any earlier provider of that type.
 */
package app.provider.core;

import android.content.Context;

import app.config.InitOptions;

/**
 * Registers a set of service implementations.
 */
public abstract class BaseProviderInit {
    public abstract void init(Context context, InitOptions options);

    protected <T> void register(Class<T> type, T provider) {
        ProviderRegistry.register(type, provider);
    }
}
