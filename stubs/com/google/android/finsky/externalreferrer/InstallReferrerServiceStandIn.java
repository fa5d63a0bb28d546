package com.google.android.finsky.externalreferrer;

import android.os.Binder;
import android.os.Bundle;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Stand-in for the Play Store's install-referrer service, a device service that is not rebuilt.
 * It speaks the binder protocol app.referrer.aidl.InstallReferrerStub uses (transaction 1 with a
 * request Bundle holding package_name) and replies with the referrer details a test gave it.
 * Tests bind it with Robolectric's ShadowApplication.setComponentNameAndServiceForBindService for
 * package com.android.vending, action com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE.
 */
public class InstallReferrerServiceStandIn extends Binder {
    public static final String DESCRIPTOR = "com.google.android.finsky.externalreferrer.IGetInstallReferrerService";

    public final Bundle details = new Bundle();

    public InstallReferrerServiceStandIn(String installReferrer, long clickSeconds, long installBeginSeconds,
                                         String installVersion, boolean instant) {
        details.putString("install_referrer", installReferrer);
        details.putLong("referrer_click_timestamp_seconds", clickSeconds);
        details.putLong("install_begin_timestamp_seconds", installBeginSeconds);
        details.putLong("referrer_click_timestamp_server_seconds", clickSeconds);
        details.putLong("install_begin_timestamp_server_seconds", installBeginSeconds);
        details.putString("install_version", installVersion);
        details.putBoolean("google_play_instant", instant);
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code != FIRST_CALL_TRANSACTION) {
            return super.onTransact(code, data, reply, flags);
        }
        data.enforceInterface(DESCRIPTOR);
        reply.writeNoException();
        reply.writeInt(1);
        details.writeToParcel(reply, 0);
        return true;
    }
}
