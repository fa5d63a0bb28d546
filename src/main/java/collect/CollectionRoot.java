package collect;

/**
 * Root of the collection base classes; declares no members.
 */
public abstract class CollectionRoot {
}
