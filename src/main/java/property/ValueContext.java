package property;

/**
 * The context a ValueProvider reads a value in; no member is read.
 */
public class ValueContext {
}
