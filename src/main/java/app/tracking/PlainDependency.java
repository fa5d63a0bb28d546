/*
 * Dependency that carries readiness only. Its applyTo leaves the event unchanged, so it can gate
 * work without adding data.
 */
package app.tracking;

public class PlainDependency extends Dependency {
    public PlainDependency(String dependencyName, boolean ready) {
        super(dependencyName, ready);
    }

    public PlainDependency(String dependencyName, String dependencyTarget, boolean ready) {
        super(dependencyName, dependencyTarget, ready);
    }

    @Override
    public void applyTo(TrackingEvent event) {

    }
}
