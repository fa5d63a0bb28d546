/*
 * Pairs an int type tag with any payload, both held in final fields.
 */
package app.threading;

public class PrioritizedItem {
    public final int type;
    public final Object payload;

    public PrioritizedItem(int type, Object payload) {
        this.type = type;
        this.payload = payload;
    }
}
