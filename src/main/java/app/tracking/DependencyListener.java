package app.tracking;

/**
 * Implementers receive a Dependency result through onDependencyChanged.
 */
public interface DependencyListener {
    void onDependencyChanged(Dependency result);
}
