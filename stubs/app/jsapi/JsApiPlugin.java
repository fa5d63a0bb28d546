package app.jsapi;

/**
 * Stand-in for the webview container's JS API plugin; does nothing.
 */
public class JsApiPlugin {
}
