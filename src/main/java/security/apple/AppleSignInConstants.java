/*
 * Holds the sign-in name string and a static getter that returns it.
 */
package security.apple;

public abstract class AppleSignInConstants {

    public static final String SIGN_IN_NAME = "SignInWithApple";

    public static final String getSignInName() {
        return SIGN_IN_NAME;
    }

}
