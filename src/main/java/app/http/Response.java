package app.http;

/**
 * The response a Call gives; Call, Callback and Interceptor use it only as a type.
 */
public class Response {
}
