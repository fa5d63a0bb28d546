package app.data;

/**
 * Plain mutable holder; every field starts at the Java default of zero or null.
 */
public final class SettingsRecord {
    public long startTime;
    public long createdTime;
    public long endTime;
    public long updatedTime;
    public int retryCount;
    public int priority;
    public String description;
    public String label;
    public String key;
    public String value;
    public String title;
    public Object payload;
}
