package app.resources;

/**
 * A group of resource IDs.
 */
public abstract class ResIdGroupA {
    /**
     * Compile-time constants are inlined into callers, so a changed value needs them recompiled.
     */
    public static final int firstResId = 2131230820;
    public static final int secondResId = 2131230821;
}
