/*
 * Two int constants set once in a static initializer.
 */
package res;

public abstract class ResAttrs {
  public static final int attrOne;
  public static final int attrTwo;

  static {
    attrOne = 2130771980;
    attrTwo = 2130771981;
  }
}
