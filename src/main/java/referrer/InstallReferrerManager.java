/*
 * Fetches Play Store install-referrer details by binding to the store's referrer service, and
 * stores them in volatile fields of a lazily created singleton. init binds; the connection
 * callback reads the details over a raw binder transaction, unbinds, and then marks the
 * install_referrer dependency ready. A missing service, a bind exception or a read error also
 * marks it ready, so waiting code is released while the fields keep their defaults. Getters can be
 * called from any thread but hold data only after the callback has run.
 */
package referrer;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;

import org.json.JSONObject;

import app.referrer.aidl.InstallReferrerStub;
import app.tracking.SdkCore;
import app.util.SdkLogger;

/**
 * Asks the Play Store's install-referrer service once for the install details and keeps them.
 * The install_referrer dependency is released after the answer, or when binding fails.
 */
public class InstallReferrerManager {
    /**
     * Volatile together with the second null check inside the lock means only one instance is
     * built even when threads race in getInstance.
     */
    public static volatile InstallReferrerManager instance;
    /**
     * Null until the service returns a details Bundle.
     */
    public volatile String installReferrer;
    public volatile long referrerClickTimestampSeconds;
    public volatile long referrerClickTimestampServerSeconds;
    public volatile long installBeginTimestampSeconds;
    public volatile long installBeginTimestampServerSeconds;
    public volatile String installVersion;
    public volatile boolean googlePlayInstant;

    public static InstallReferrerManager getInstance() {
        if (instance == null) {
            synchronized (InstallReferrerManager.class) {
                if (instance == null) {
                    instance = new InstallReferrerManager();
                }
            }
        }
        return instance;
    }

    public void init(Context context) {
        Intent intent = new Intent("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE");
        intent.setComponent(new ComponentName("com.android.vending",
                "com.google.android.finsky.externalreferrer.GetInstallReferrerService"));
        try {
            // bindService returns false when no matching service exists, for example without the
            // Play Store; no callback will come, so the dependency is marked ready here.
            if (!context.bindService(intent, new Connection(context), Context.BIND_AUTO_CREATE)) {
                SdkLogger.debug("InstallReferrer", "install referrer service not found");
                markReady();
            }
        } catch (Exception e) {
            SdkLogger.errorWithThrowable("InstallReferrer", "bind install referrer service error", e);
            markReady();
        }
    }

    public static void markReady() {
        SdkCore.getInstance().getDependencyManager().markReady("install_referrer");
    }

    /**
     * Builds the request parcel by hand: a flag int and then a Bundle holding this app's package
     * name. The reply is read the same way, with a leading int that says whether a details Bundle
     * follows.
     */
    public final void readDetails(Context context, IBinder binder) throws Exception {
        InstallReferrerStub stub = new InstallReferrerStub(binder) {
        };
        Bundle request = new Bundle();
        request.putString("package_name", context.getPackageName());
        Parcel data = stub.createRequestParcel();
        // A 1 before a parcelable marks it as non-null, as AIDL does for Bundle arguments.
        data.writeInt(1);
        request.writeToParcel(data, 0);
        Parcel reply = stub.transact(data);
        try {
            // A zero flag means no Bundle follows, and every field keeps its previous value.
            Bundle details = reply.readInt() != 0 ? Bundle.CREATOR.createFromParcel(reply) : null;
            if (details != null) {
                installReferrer = details.getString("install_referrer");
                // Bundle.getLong gives 0 for a missing key, so an absent timestamp reads as 0
                // seconds.
                referrerClickTimestampSeconds = details.getLong("referrer_click_timestamp_seconds");
                referrerClickTimestampServerSeconds = details.getLong("referrer_click_timestamp_server_seconds");
                installBeginTimestampSeconds = details.getLong("install_begin_timestamp_seconds");
                installBeginTimestampServerSeconds = details.getLong("install_begin_timestamp_server_seconds");
                installVersion = details.getString("install_version");
                googlePlayInstant = details.getBoolean("google_play_instant");
            }
        } finally {
            // The reply parcel is recycled even when reading the Bundle throws.
            reply.recycle();
        }
    }

    public String getInstallReferrer() {
        return installReferrer;
    }

    public long getReferrerClickTimestampSeconds() {
        return referrerClickTimestampSeconds;
    }

    public long getReferrerClickTimestampServerSeconds() {
        return referrerClickTimestampServerSeconds;
    }

    public long getInstallBeginTimestampSeconds() {
        return installBeginTimestampSeconds;
    }

    public long getInstallBeginTimestampServerSeconds() {
        return installBeginTimestampServerSeconds;
    }

    public String getInstallVersion() {
        return installVersion;
    }

    public boolean getGooglePlayInstant() {
        return googlePlayInstant;
    }

    /**
     * Null: no Meta install referrer source exists in this project.
     */
    public JSONObject getMetaInstallReferrer() {
        return null;
    }

    /**
     * Each init call creates its own instance, which keeps the context both to read the package
     * name and to unbind itself.
     */
    public final class Connection implements ServiceConnection {
        public final Context context;

        public Connection(Context context) {
            this.context = context;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            try {
                // A null binder skips the read but still goes through the unbind and markReady
                // steps in finally.
                if (binder != null) {
                    readDetails(context, binder);
                }
            } catch (Exception e) {
                SdkLogger.errorWithThrowable("InstallReferrer", "read install referrer error", e);
            } finally {
                // unbindService throws if the connection is no longer registered; that is ignored
                // so that markReady still runs.
                try {
                    context.unbindService(this);
                } catch (Exception ignored) {
                }
                // Runs whether or not the read succeeded, so the dependency is released even when
                // no details were stored.
                markReady();
            }
        }

        /**
         * Nothing to do, because the connection unbinds itself as soon as it is first connected.
         */
        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    }
}
