package app.container;

/**
 * Stand-in for the webview container's init callback.
 */
public interface InitCallback {
    void onInitialized();

    void onError(String errorCode, String errorMessage);

    void onInitializeFailed(String errorCode, String errorMessage);
}
