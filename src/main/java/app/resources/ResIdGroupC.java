/*
 * Holds a single resource ID as a compile-time int constant.
 */
package app.resources;

/**
 * 资源 ID
 */
public abstract class ResIdGroupC {
    public static final int resId = 2131558442;
}
