package sdk;

/**
 * The SDK's configuration that ConfigHolder holds; no member is read.
 */
public class SdkConfig {
}
