package phenotype;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import org.robolectric.RuntimeEnvironment;
import com.google.android.gms.common.api.c_2;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PhenotypeClientTest {
    private static final String DESCRIPTOR = "com.google.android.gms.phenotype.internal.IPhenotypeService";

    @Test
    public void clientWrapsBinders() {
        PhenotypeClient client = new PhenotypeClient(RuntimeEnvironment.getApplication(), Looper.getMainLooper(),
                new e8.d(), new c_2.a_2() {
                }, new c_2.b_2() {
                });
        assertNull(client.q(null));

        Binder local = new Binder();
        PhenotypeService service = () -> local;
        local.attachInterface(service, DESCRIPTOR);
        assertSame(service, client.q(local));

        Binder remote = new Binder();
        IInterface proxy = client.q(remote);
        assertTrue(proxy instanceof PhenotypeServiceProxy);
        assertSame(remote, proxy.asBinder());
    }
}
