package bridge;

import app.provider.spi.CacheProvider;

/**
 * The JSON handler bridge's name for CacheProvider.
 */
public interface HandlerCache extends CacheProvider {
}
