package phenotype;

import android.os.IInterface;

/**
 * The phenotype service's binder interface.
 */
public interface PhenotypeService extends IInterface {
}
