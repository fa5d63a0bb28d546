package collect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import app.math.ProgressionUtilsKt;
import org.junit.Test;
import random.JavaRandomAdapter;

public class StdlibPiecesTest {
    @Test
    public void sizesComeFromComputeSize() {
        IndexedList list = new IndexedList() {
            public int computeSize() {
                return 3;
            }

            public Object removeAt(int index) {
                return "removed " + index;
            }

            public Object get(int index) {
                return index;
            }
        };
        assertEquals(3, list.size());
        assertEquals("removed 1", list.remove(1));
        SizedCollection collection = new SizedCollection() {
            public int computeSize() {
                return 2;
            }

            public Iterator iterator() {
                return Collections.emptyIterator();
            }
        };
        assertEquals(2, collection.size());
        SizedSet set = new SizedSet() {
            public int computeSize() {
                return 5;
            }

            public Iterator iterator() {
                return Collections.emptyIterator();
            }
        };
        assertEquals(5, set.size());
    }

    @Test
    public void fixedListWritesThroughAndCannotGrow() {
        String[] array = {"a", "b"};
        List list = ListUtils.asFixedList(array);
        list.set(0, "z");
        assertEquals("z", array[0]);
        try {
            list.add("c");
            fail();
        } catch (UnsupportedOperationException expected) {
        }
    }

    @Test
    public void javaRandomAdapterFollowsItsDelegate() {
        Random delegate = new Random(42);
        JavaRandomAdapter adapter = new JavaRandomAdapter() {
            public Random getDelegate() {
                return delegate;
            }

            public int nextBits(int bits) {
                return delegate.nextInt() >>> (32 - bits);
            }
        };
        Random same = new Random(42);
        assertEquals(same.nextInt(10), adapter.nextInt(10));
        assertEquals(same.nextDouble(), adapter.nextDouble(), 0.0);
    }

    @Test
    public void progressionLast() {
        assertEquals(7, ProgressionUtilsKt.getProgressionLast(1, 9, 3));
        assertEquals(3, ProgressionUtilsKt.getProgressionLast(9, 1, -3));
        assertEquals(2, ProgressionUtilsKt.getProgressionLast(5, 2, 1));
        try {
            ProgressionUtilsKt.getProgressionLast(1, 9, 0);
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("Step is zero.", e.getMessage());
        }
        assertEquals(2, ProgressionUtilsKt.positiveMod(-7, 3));
    }
}
