package bridge;

import app.provider.spi.RegistryProvider;

/**
 * The JSON handler bridge's name for RegistryProvider.
 */
public interface JsonHandlerManager extends RegistryProvider {
}
