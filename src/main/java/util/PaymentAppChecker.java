package util;

/**
 * Tells whether a payment SDK's class is on the class path.
 */
public abstract class PaymentAppChecker {
    public static boolean hasClass(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (Throwable e) {
            return false;
        }
    }
}
