package app.interceptors;

/**
 * Stand-in for the webview container's request interceptor; does nothing.
 */
public class RequestInterceptor {
}
