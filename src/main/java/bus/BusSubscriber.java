package bus;

/**
 * A subscriber of the actions it names; BusManager hands it each message of those actions.
 */
public abstract class BusSubscriber {
    public abstract String[] actionNames();

    /**
     * @return a reply, or null
     */
    public abstract BusMessage handle(BusActivitySubscriber activitySubscriber, BusMessage message);
}
