/*
 * Abstract subclass of CollectionBase that declares no members of its own.
 */
package collect;

public abstract class CollectionBaseExt extends CollectionBase {
}
