/*
 * Receives, as an untyped Object, the result of fetching one remote-config key.
 */
package remoteconfig;

public interface FetchCallback {
    void onResult(Object value);
}
