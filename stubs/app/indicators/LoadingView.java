package app.indicators;

/**
 * Stand-in for the webview container's loading view; does nothing.
 */
public class LoadingView {
}
