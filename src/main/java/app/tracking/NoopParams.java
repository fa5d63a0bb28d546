/*
 * A Dependency whose applyTo leaves the tracking event unchanged. It passes an empty string as the
 * second constructor argument.
 */
package app.tracking;

public class NoopParams extends Dependency {
    public NoopParams(String dependencyDomain, boolean isRegister) {
        super(dependencyDomain, "", isRegister);
    }

    @Override
    public void applyTo(TrackingEvent event) {
        // noop
    }
}
