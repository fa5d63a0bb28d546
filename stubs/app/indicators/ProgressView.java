package app.indicators;

/**
 * Stand-in for the webview container's progress indicator; does nothing.
 */
public class ProgressView {
}
