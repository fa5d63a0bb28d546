package app.provider.spi;

/**
 * The handler cache service.
 */
public interface CacheProvider {
}
