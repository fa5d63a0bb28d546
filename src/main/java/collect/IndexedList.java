/*
 * Raw abstract list whose size() and remove(int) are final and forward to computeSize and
 * removeAt, so subclasses supply those two instead.
 */
package collect;

import java.util.AbstractList;
import java.util.List;

import markers.MutableListMarker;

public abstract class IndexedList extends AbstractList implements List, MutableListMarker {
    public abstract int computeSize();

    public abstract Object removeAt(int index);

    @Override
    public final int size() {
        return computeSize();
    }

    @Override
    public final Object remove(int index) {
        return removeAt(index);
    }
}
