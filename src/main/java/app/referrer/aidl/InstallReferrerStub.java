/*
 * Base for a binder proxy to the install referrer service. A subclass gets a request from
 * createRequestParcel, writes its arguments, and sends it through transact, which makes the first
 * call transaction and returns the reply.
 */
package app.referrer.aidl;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 用来存根 IInstallReferrerService 的 aidl 文件
 */
public abstract class InstallReferrerStub implements IInterface {
    public final IBinder remote;
    public final String descriptor;

    public InstallReferrerStub(IBinder remote) {
        this.remote = remote;
        descriptor = "com.google.android.finsky.externalreferrer.IGetInstallReferrerService";
    }


    /**
     * Transact communicates with the service.
     */
    public final Parcel transact(Parcel data) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            remote.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
            // Rethrows an exception the service wrote into the reply, so it reaches the caller
            // from here.
            reply.readException();
        } catch (RemoteException | RuntimeException ex) {
            reply.recycle();
            throw ex;
        } finally {
            data.recycle();
        }
        return reply;
    }

    @Override
    public final IBinder asBinder() {
        return remote;
    }

    public final Parcel createRequestParcel() {
        Parcel parcel = Parcel.obtain();
        // The interface token goes first so the service can check the descriptor before it reads
        // any arguments.
        parcel.writeInterfaceToken(descriptor);
        return parcel;
    }
}
