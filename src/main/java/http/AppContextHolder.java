/*
 * Keeps one process-wide Context in a holder class initialised on first access. The first non-null
 * context passed to getInstance is kept and later ones are ignored, and getContext returns null
 * until then.
 */
package http;

import android.content.Context;

public class AppContextHolder {

    public Context context;
    public abstract static class SingletonHolder {
        public static final AppContextHolder INSTANCE = new AppContextHolder();
        public static AppContextHolder getInstance() {
            return INSTANCE;
        }
    }

    public AppContextHolder() {
    }

    public static AppContextHolder getInstance(Context context) {
        if (SingletonHolder.getInstance().context == null && context != null) {
            SingletonHolder.getInstance().context = context;
        }
        return SingletonHolder.getInstance();
    }
    public static Context getContext() {
        return SingletonHolder.INSTANCE.context;
    }

}
