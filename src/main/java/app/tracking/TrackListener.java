package app.tracking;

/**
 * Implementers receive a Dependency result through onTracked.
 */
public interface TrackListener {
    void onTracked(Dependency result);
}
