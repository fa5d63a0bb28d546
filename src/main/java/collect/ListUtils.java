/*
 * Wraps an array as a fixed-size List backed by that array, via Arrays.asList.
 */
package collect;

import java.util.Arrays;
import java.util.List;

public abstract class ListUtils {
    public static List asFixedList(Object[] objects) {
        return Arrays.asList(objects);
    }
}
