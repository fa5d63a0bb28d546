package app.tracking;

/**
 * Hands events and user-property updates to their own trackers (dropped while reporting is
 * disabled).
 */
public class UserProfile extends TrackManager {
    public UserProfile() {
    }

    public void track(TrackingEvent event) {
        dispatchEvent(event);
    }

    public void updateProfile(TrackingEvent event) {
        dispatchEvent(event);
    }
}
