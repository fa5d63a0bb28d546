package app.support;

/**
 * Matches a value against a regular expression pattern.
 */
public abstract class StringMatcher {
    /** The checkout component's SDK version (its component name), set by BaseCheckoutComponent. */
    public static String sdkVersion;

    /** The whole value must match; a null value never does. */
    public static boolean matches(String value, String pattern) {
        return value != null && value.matches(pattern);
    }
}
