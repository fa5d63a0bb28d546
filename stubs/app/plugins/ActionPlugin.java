package app.plugins;

/**
 * Stand-in for the webview container's action plugin; does nothing.
 */
public class ActionPlugin {
}
