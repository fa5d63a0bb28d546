/*
 * Checks that PhenotypeClient.createServiceInterface turns a binder into the service interface. A
 * null binder gives null, and a binder carrying a local interface under the service descriptor
 * gives back that same interface. Any other binder is wrapped in a PhenotypeServiceProxy around
 * it.
 */
package phenotype;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import org.robolectric.RuntimeEnvironment;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PhenotypeClientTest {
    /**
     * The local interface must be attached under this descriptor for the client to return it
     * directly.
     */
    private static final String DESCRIPTOR = "com.google.android.gms.phenotype.internal.IPhenotypeService";

    @Test
    public void clientWrapsBinders() {
        // The connection callbacks do nothing; only the binder conversion is under test.
        PhenotypeClient client = new PhenotypeClient(RuntimeEnvironment.getApplication(), Looper.getMainLooper(),
                ClientSettings.createDefault(RuntimeEnvironment.getApplication()), new GoogleApiClient.ConnectionCallbacks() {
                    @Override public void onConnected(Bundle connectionHint) { }
                    @Override public void onConnectionSuspended(int cause) { }
                }, result -> { });
        assertNull(client.createServiceInterface(null));

        Binder local = new Binder();
        PhenotypeService service = () -> local;
        local.attachInterface(service, DESCRIPTOR);
        assertSame(service, client.createServiceInterface(local));

        Binder remote = new Binder();
        IInterface proxy = client.createServiceInterface(remote);
        assertTrue(proxy instanceof PhenotypeServiceProxy);
        // The proxy keeps the binder it wraps.
        assertSame(remote, proxy.asBinder());
    }
}
