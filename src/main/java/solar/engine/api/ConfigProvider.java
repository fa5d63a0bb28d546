package solar.engine.api;

/**
 * Marker type of the default callback SdkCore hands out.
 */
public interface ConfigProvider {
}
