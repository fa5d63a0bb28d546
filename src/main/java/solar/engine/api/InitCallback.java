package solar.engine.api;

/**
 * Tells the host how initialization ended.
 */
public interface InitCallback {
    void onInitializationCompleted(int code);
}
