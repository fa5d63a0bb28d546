package app.plugins;

/**
 * Stand-in for the webview container's page-message listener; does nothing.
 */
public class MessageListener {
}
