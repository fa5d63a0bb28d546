package solar.engine.api;

/**
 * Attribution source settings the host hands to the SDK; kept as given.
 */
public class AttributionConfig {
}
