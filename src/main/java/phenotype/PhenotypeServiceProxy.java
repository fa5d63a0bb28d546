package phenotype;

import android.os.IBinder;

/**
 * The phenotype service in another process, reached through its binder.
 */
public final class PhenotypeServiceProxy extends PhenotypeInterfaceBase implements PhenotypeService {
    public PhenotypeServiceProxy(IBinder binder) {
        super(binder, "com.google.android.gms.phenotype.internal.IPhenotypeService");
    }
}
