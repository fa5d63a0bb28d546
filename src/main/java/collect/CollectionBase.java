/*
 * Abstract subclass of CollectionRoot that declares no members of its own.
 */
package collect;

public abstract class CollectionBase extends CollectionRoot {
}
