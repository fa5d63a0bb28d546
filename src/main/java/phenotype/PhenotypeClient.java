package phenotype;

import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import com.google.android.gms.common.api.c_2;

import e8.d;
import e8.e_2;

/**
 * Binds to the service behind the action string returned by D and talks to it through the
 * interface named by C.
 */
public final class PhenotypeClient extends e_2 {
    public PhenotypeClient(Context context, Looper looper, d clientSettings, c_2.a_2 connectionCallbacks,
            c_2.b_2 failureListener) {
        super(context, looper, 51, clientSettings, connectionCallbacks, failureListener);
    }

    @Override
    public final String D() {
        return "com.google.android.gms.phenotype.service.START";
    }

    @Override
    public final String C() {
        return "com.google.android.gms.phenotype.internal.IPhenotypeService";
    }

    @Override
    public final IInterface q(IBinder iBinder) {
        // A null binder gives a null interface instead of a proxy.
        if (iBinder == null) {
            return null;
        }
        // The descriptor must match the string returned by C. A same-process binder returns its
        // local object directly, and anything else is wrapped in a proxy.
        IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.phenotype.internal.IPhenotypeService");
        if (queryLocalInterface instanceof PhenotypeService) {
            return (PhenotypeService) queryLocalInterface;
        }
        return new PhenotypeServiceProxy(iBinder);
    }

    @Override
    public final int m() {
        return 11925000;
    }
}
