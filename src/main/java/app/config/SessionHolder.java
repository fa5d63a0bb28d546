/*
 * Keeps one process-wide Session in a volatile static field, so a value set on one thread is seen
 * by later reads on others. It stays null until setSession is called.
 */
package app.config;

/**
 * The current payment session, if any.
 */
public abstract class SessionHolder {
    private static volatile Session session;

    public static Session getSession() {
        return session;
    }

    public static void setSession(Session value) {
        session = value;
    }

    public static class Session {
        /**
         * Returned exactly as passed to the constructor, null included.
         */
        private final String sessionData;

        public Session(String sessionData) {
            this.sessionData = sessionData;
        }

        public String getSessionData() {
            return sessionData;
        }
    }
}
