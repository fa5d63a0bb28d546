package bridge;

import app.provider.spi.SimpleRegistryProvider;

/**
 * The JSON handler bridge's name for SimpleRegistryProvider.
 */
public interface JsonHandlerDispatcher extends SimpleRegistryProvider {
}
