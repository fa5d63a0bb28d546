/*
 * Empty abstract base class with no members that subclasses can extend.
 */
package holder;

public abstract class BaseHolder {
}
