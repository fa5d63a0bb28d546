package app.plugins;

/**
 * Stand-in for the webview container's bridge plugin; does nothing.
 */
public class BridgePlugin {
}
