/*
 * Hands out pre-fill sizes one at a time, cycling round-robin over the sizes until every count is
 * spent; total counts the bitmaps still to hand out.
 */
package app.engine.job;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class KeyPool {
    public final Map<Object, Integer> counts;
    public final List<Object> keys;
    public int total;
    public int index;

    public KeyPool(Map<Object, Integer> counts) {
        this.counts = counts;
        keys = new ArrayList<>(counts.keySet());
        for (Integer count: counts.values()) {
            total += count;
        }
    }

    public boolean isEmpty() {
        return total == 0;
    }

    /**
     * Precondition is that isEmpty is false, or keys.get throws. A size whose count is 1 is
     * dropped from both the map and the key list.
     */
    public PreFillSize next() {
        PreFillSize key = (PreFillSize) keys.get(index);
        Integer count = counts.get(key);
        if (count == 1) {
            counts.remove(key);
            keys.remove(index);
        } else {
            counts.put(key, count - 1);
        }
        total--;
        // Resets to 0 when the last key is removed, so index stays valid for the list size.
        index = keys.isEmpty() ? 0 : (index + 1) % keys.size();
        return key;
    }
}
