/*
 * One int constant set once in a static initializer.
 */
package res;

public abstract class ResIds {
  public static final int stringValue;

  static {
    stringValue = 2131755009;
  }
}
