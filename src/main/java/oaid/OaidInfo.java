package oaid;

public class OaidInfo {

    // The OAID, if it was obtained successfully
    public volatile String oaid;

    // OAID limit state, set to "close" when an OAID is obtained
    public volatile String limitState;

    // The length of the OAID request
    public volatile long currentDuration;

    // The total length of the OAID request
    public volatile long allDuration;

    /**
     * Number of the attempt that returned this OAID, counting from 1.
     */
    public volatile int attemptTimes;

}
