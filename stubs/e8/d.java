package e8;

/**
 * Stand-in for Google Play services' client settings; no member is called.
 */
public class d {
}
