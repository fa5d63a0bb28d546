package app.provider.spi;

/**
 * The container's service provider.
 */
public interface ServiceProvider {
}
