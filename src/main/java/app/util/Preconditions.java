/*
 * check throws IllegalStateException and checkArgument throws IllegalArgumentException, each with
 * the given message, when its condition is false.
 */
package app.util;

public abstract class Preconditions {

    public static void check(boolean condition, String message) {
        if (!condition) {
            throw new IllegalStateException(message);
        }
    }

    public static void checkArgument(boolean condition, String message) {
        if (!condition) {
            throw new IllegalArgumentException(message);
        }
    }
}
