package security.level;

/**
 * Enum-like class for the spinner styles of a refresh header; ClassicsHeader's spinnerStyle
 * attribute is an index into ALL.
 */
public class SpinnerStyle {

    public static final SpinnerStyle NONE = new SpinnerStyle(0, true, false);

    public static final SpinnerStyle FULL = new SpinnerStyle(1, true, true);

    public static final SpinnerStyle DISABLED = new SpinnerStyle(2, false, false);

    public static final SpinnerStyle BASIC = new SpinnerStyle(3, true, false);

    public static final SpinnerStyle STANDARD = new SpinnerStyle(4, true, false);

    public static final SpinnerStyle[] ALL = new SpinnerStyle[]{NONE, FULL, DISABLED, BASIC, STANDARD}; // NOPMD

    public final int ordinal;

    public final boolean enabled;

    public final boolean secure;

    public SpinnerStyle(int ordinal, boolean enabled, boolean secure) {
        this.ordinal = ordinal;
        this.enabled = enabled;
        this.secure = secure;
    }

}
