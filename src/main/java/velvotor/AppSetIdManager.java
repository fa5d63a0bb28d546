package velvotor;

import android.content.Context;
import android.text.TextUtils;

import com.reyun.solar.engine.utils.SharedPreferenceManager;

import app.tracking.SdkCore;
import app.util.SdkLogger;
import util.ReflectUtils;
import playservices.PlayServicesIds;

/**
 * The app set id from Play services, kept under the preference "appset_id".
 */
public class AppSetIdManager {
    public static volatile AppSetIdManager instance;
    public volatile String appSetId;

    public static AppSetIdManager getInstance() {
        if (instance == null) {
            synchronized (AppSetIdManager.class) {
                if (instance == null) {
                    instance = new AppSetIdManager();
                }
            }
        }
        return instance;
    }

    /**
     * Play services is there to ask.
     */
    public boolean isSupported() {
        return ReflectUtils.findClass("playservices.PlayServicesIds") != null;
    }

    /**
     * Asks for the id unless ids may not be reported; releases app_set_id either way.
     */
    public void init(Context context) {
        if (SdkCore.getInstance().canReportIds() && isSupported()) {
            try {
                String id = PlayServicesIds.appSetId(context);
                if (!TextUtils.isEmpty(id)) {
                    appSetId = id;
                    SharedPreferenceManager.getInstance().putString("appset_id", id);
                }
            } catch (Exception e) {
                SdkLogger.errorWithThrowable("VelvoTorManager", "app set id error", e);
            }
        }
        SdkCore.getInstance().getDependencyManager().markReady("app_set_id");
    }

    /**
     * The id, "" when none.
     */
    public String getAppSetId() {
        if (TextUtils.isEmpty(appSetId)) {
            appSetId = SharedPreferenceManager.getInstance().getString("appset_id", "");
        }
        return appSetId == null ? "" : appSetId;
    }
}
