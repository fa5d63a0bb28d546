package channels;

import mg.d2_2;
import rg.x_2;

/**
 * Adapts a kotlinx.coroutines.c_2 handler to d2_2.
 */
public final class SemaphoreHandlerAdapter implements d2_2 {
    public final kotlinx.coroutines.c_2 handler;

    public SemaphoreHandlerAdapter(kotlinx.coroutines.c_2 handler) {
        this.handler = handler;
    }

    /**
     * Both arguments pass unchanged to handler.
     */
    @Override
    public void a(x_2 node, int i) {
        this.handler.a(node, i);
    }
}
