package security.level;

/**
 * Enum-like class for security levels.
 */
public class SecurityLevel {

    public static final SecurityLevel NONE = new SecurityLevel(0, true, false);

    public static final SecurityLevel FULL = new SecurityLevel(1, true, true);

    public static final SecurityLevel DISABLED = new SecurityLevel(2, false, false);

    public static final SecurityLevel BASIC = new SecurityLevel(3, true, false);

    public static final SecurityLevel STANDARD = new SecurityLevel(4, true, false);

    public static final SecurityLevel[] ALL = new SecurityLevel[]{NONE, FULL, DISABLED, BASIC, STANDARD}; // NOPMD

    public final int level;

    public final boolean enabled;

    public final boolean secure;

    public SecurityLevel(int level, boolean enabled, boolean secure) {
        this.level = level;
        this.enabled = enabled;
        this.secure = secure;
    }

}
