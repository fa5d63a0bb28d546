/*
 * Raw abstract set whose final size() defers to computeSize; iteration is left to subclasses.
 */
package collect;

import java.util.AbstractSet;
import java.util.Set;

import markers.MappedMarker;

public abstract class SizedSet extends AbstractSet implements Set, MappedMarker {
    public abstract int computeSize();

    @Override
    public final int size() {
        return computeSize();
    }
}
