package app.provider.core;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The service implementations, keyed by their SPI type.
 */
public abstract class ProviderRegistry {
    private static final Map<Class<?>, Object> PROVIDERS = new ConcurrentHashMap<>();

    /** Null when none is registered. */
    public static <T> T get(Class<T> type) {
        return type.cast(PROVIDERS.get(type));
    }

    public static <T> void register(Class<T> type, T provider) {
        PROVIDERS.put(type, provider);
    }
}
