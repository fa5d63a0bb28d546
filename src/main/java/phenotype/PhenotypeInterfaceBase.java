/*
 * Base for binder-backed interfaces: it stores the binder and its descriptor string, and asBinder
 * returns that stored binder.
 */
package phenotype;

import android.os.IBinder;
import android.os.IInterface;

public abstract class PhenotypeInterfaceBase implements IInterface {
    public final IBinder binder;
    public final String descriptor;

    public PhenotypeInterfaceBase(IBinder binder, String descriptor) {
        this.binder = binder;
        this.descriptor = descriptor;
    }

    @Override
    public IBinder asBinder() {
        return this.binder;
    }
}
