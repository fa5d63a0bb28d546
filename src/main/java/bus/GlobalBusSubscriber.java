package bus;

/**
 * Element of BusManager.globalSubscribers: asked about actions nobody subscribes to, and told of
 * every subscriber failure.
 */
public interface GlobalBusSubscriber {
    /**
     * May register subscribers for the action through BusManager.register.
     *
     * @return true when the action is now handled
     */
    boolean onUnhandledAction(String actionName);

    void onDispatchError(BusMessage message, Throwable error);
}
