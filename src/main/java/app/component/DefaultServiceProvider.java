package app.component;

import app.provider.spi.ServiceProvider;

/**
 * The default service provider.
 */
public class DefaultServiceProvider implements ServiceProvider {
}
