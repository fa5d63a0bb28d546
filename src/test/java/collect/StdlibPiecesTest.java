/*
 * Checks two small helpers: an IndexedList whose size and remove come from its computeSize and
 * removeAt hooks, and progression helpers that find the last value a stepped range reaches and a
 * modulo that is never negative.
 */
package collect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import app.math.ProgressionUtilsKt;
import org.junit.Test;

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
    }

    @Test
    public void progressionLast() {
        // From 1 toward 9 by 3 the values are 1, 4, 7; the next one, 10, passes 9, so the last is
        // 7.
        assertEquals(7, ProgressionUtilsKt.getProgressionLast(1, 9, 3));
        assertEquals(3, ProgressionUtilsKt.getProgressionLast(9, 1, -3));
        // A start already past the end in the step's direction gives the end itself, here 2.
        assertEquals(2, ProgressionUtilsKt.getProgressionLast(5, 2, 1));
        try {
            ProgressionUtilsKt.getProgressionLast(1, 9, 0);
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("Step is zero.", e.getMessage());
        }
        // -7 is 3 × -3 + 2, so the result is 2 rather than the -1 that Java's % operator gives.
        assertEquals(2, ProgressionUtilsKt.positiveMod(-7, 3));
    }
}
