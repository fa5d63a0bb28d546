/*
 * Raw abstract collection whose final size() defers to computeSize; iteration is left to
 * subclasses.
 */
package collect;

import java.util.AbstractCollection;
import java.util.Collection;

import markers.MappedMarker;

public abstract class SizedCollection extends AbstractCollection implements Collection, MappedMarker {
    public abstract int computeSize();

    @Override
    public final int size() {
        return computeSize();
    }
}
