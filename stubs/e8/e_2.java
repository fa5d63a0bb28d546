package e8;

import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import com.google.android.gms.common.api.c_2;

/**
 * Stand-in for Google Play services' base class of a service client (the bound service is not
 * rebuilt): keeps its arguments; subclasses name the start action (D), the interface
 * descriptor (C), wrap the binder (q) and give the minimum service version (m).
 */
public abstract class e_2 {
    public final Context context;
    public final Looper looper;
    public final int serviceId;
    public final d clientSettings;
    public final c_2.a_2 connectionCallbacks;
    public final c_2.b_2 failureListener;

    public e_2(Context context, Looper looper, int serviceId, d clientSettings, c_2.a_2 connectionCallbacks,
            c_2.b_2 failureListener) {
        this.context = context;
        this.looper = looper;
        this.serviceId = serviceId;
        this.clientSettings = clientSettings;
        this.connectionCallbacks = connectionCallbacks;
        this.failureListener = failureListener;
    }

    public abstract String D();

    public abstract String C();

    public abstract IInterface q(IBinder iBinder);

    public abstract int m();
}
