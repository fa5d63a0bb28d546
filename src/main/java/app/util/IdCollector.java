package app.util;

import android.content.Context;

import oaid.OaidManager;
import velvotor.AppSetIdManager;

/**
 * Starts the advertising id lookups; each applies its own privacy gate and releases its
 * dependency.
 */
public class IdCollector {
    public final Context context;

    public IdCollector(Context context) {
        this.context = context;
    }

    public void collect() {
        OaidManager.getInstance().init(context);
        AmazonIdManager.getInstance().init(context);
        AppSetIdManager.getInstance().init(context);
    }
}
