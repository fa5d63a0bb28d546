/*
 * Receives, as an untyped Object, the result of fetching every remote-config value.
 */
package remoteconfig;

public interface FetchAllCallback {
    void onResult(Object value);
}
