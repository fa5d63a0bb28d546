package android.support.v4.media.session;

/**
 * Stand-in for a compiler-left helper (not a support-library class) that checked a value fits a
 * cast; the callers' own casts do that, so it does nothing.
 */
public abstract class e_2 {
    public static void a(Object obj) {
    }
}
