package report;

/**
 * The type of TrackConfig's legacy reporter value, which is always null.
 */
public class ReferrerInfo {
}
