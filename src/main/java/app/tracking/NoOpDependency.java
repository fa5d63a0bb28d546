/*
 * Dependency with an empty type whose apply step leaves the event unchanged.
 */
package app.tracking;

public class NoOpDependency extends Dependency {

    public NoOpDependency(String name, boolean ready) {
        super(name, "", ready);
    }

    @Override
    public void applyTo(TrackingEvent event) {
        // do nothing
    }
}
