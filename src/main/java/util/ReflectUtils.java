package util;

public abstract class ReflectUtils {
    /**
     * Null when the class is absent.
     */
    public static Class<?> findClass(String name) {
        try {
            return Class.forName(name);
        } catch (Throwable e) {
            return null;
        }
    }
}
