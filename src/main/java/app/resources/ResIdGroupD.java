/*
 * Exposes three resource ID constants for code that refers to them by name.
 */
package app.resources;

/**
 * 三个连续的资源 ID
 */
public abstract class ResIdGroupD {
    public static final int firstResId = 2131886903;
    public static final int secondResId = 2131886904;
    public static final int thirdResId = 2131886905;
}
