package identity;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import app.tracking.SdkCore;
import app.util.SdkLogger;
import app.util.TaskExecutor;
import playservices.PlayServicesIds;

/**
 * The Google advertising id (GAID), given by the host or fetched from Play services, and how the
 * fetch went.
 */
public class IdentityResult {
    public volatile String gaid = "";
    public volatile long gaidDuration;
    public volatile int gaidRetryTimes;

    /**
     * "" until known.
     */
    public String getGaid() {
        return gaid;
    }

    public long getGaidDuration() {
        return gaidDuration;
    }

    public int getGaidRetryTimes() {
        return gaidRetryTimes;
    }

    public void setIdentity(String identity) {
        gaid = identity == null ? "" : identity;
        SdkCore.getInstance().getDependencyManager().markReady("gaid");
    }

    /**
     * Off the calling thread: up to 3 tries, then the gaid dependency is released, found or not.
     * Nothing is fetched while ids may not be reported.
     */
    public void refreshIds(Context context) {
        if (!SdkCore.getInstance().canReportIds()) {
            SdkCore.getInstance().getDependencyManager().markReady("gaid");
            return;
        }
        TaskExecutor.execute(() -> {
            long start = SystemClock.elapsedRealtime();
            for (int attempt = 1; attempt <= 3; attempt++) {
                gaidRetryTimes = attempt;
                try {
                    String id = PlayServicesIds.advertisingId(context);
                    if (!TextUtils.isEmpty(id)) {
                        gaid = id;
                        break;
                    }
                } catch (Exception e) {
                    SdkLogger.errorWithThrowable("IdentityResult", "advertising id error", e);
                }
            }
            gaidDuration = SystemClock.elapsedRealtime() - start;
            SdkCore.getInstance().getDependencyManager().markReady("gaid");
        });
    }
}
