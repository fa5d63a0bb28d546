/*
 * Exercises InstallReferrerStub's request and reply path against an in-process Binder subclass.
 * The stub builds a request parcel and transacts it, then either hands back the reply or rethrows
 * what the service side wrote. Service records the transaction code and checks the interface token
 * before answering, so both tests also prove that the stub writes the expected descriptor and uses
 * code 1.
 */
package app.referrer.aidl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.os.Binder;
import android.os.Bundle;
import android.os.Parcel;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InstallReferrerStubTest {
    /**
     * The stub's request must carry exactly this token: enforceInterface in onTransact throws a
     * SecurityException when the token written by the caller differs.
     */
    private static final String DESCRIPTOR = "com.google.android.finsky.externalreferrer.IGetInstallReferrerService";

    /** A service binder that answers code 1 with a Bundle, or with the exception it is given. */
    private static final class Service extends Binder {
        /**
         * When non-null, the reply carries this exception instead of a Bundle.
         */
        final RuntimeException failure;
        /**
         * Last transaction code seen, read back by the first test.
         */
        int code;

        Service(RuntimeException failure) {
            this.failure = failure;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
            this.code = code;
            // Runs before anything else is read, since it consumes the interface token at the
            // start of the data parcel.
            data.enforceInterface(DESCRIPTOR);
            if (failure != null) {
                // writeException serializes the exception so that the calling side can recreate it
                // and throw it with readException.
                reply.writeException(failure);
                return true;
            }
            reply.writeNoException();
            Bundle bundle = new Bundle();
            bundle.putString("install_referrer", "utm_source=test");
            reply.writeBundle(bundle);
            return true;
        }
    }

    @Test
    public void transactSendsTheRequestAndReadsTheReply() throws Exception {
        Service service = new Service(null);
        InstallReferrerStub stub = new InstallReferrerStub(service) {
        };
        // readBundle is called straight on the returned reply, so transact must already have
        // consumed the no-exception header.
        Parcel reply = stub.transact(stub.createRequestParcel());
        assertEquals(1, service.code);
        assertEquals("utm_source=test", reply.readBundle(getClass().getClassLoader()).getString("install_referrer"));
        // The caller owns the reply once transact returns, so the test recycles it.
        reply.recycle();
    }

    @Test
    public void exceptionWrittenByTheServiceIsRethrown() throws Exception {
        InstallReferrerStub stub = new InstallReferrerStub(new Service(new IllegalStateException("no referrer"))) {
        };
        try {
            // writeException can carry an IllegalStateException, so it arrives rethrown with its
            // message intact.
            stub.transact(stub.createRequestParcel());
            fail();
        } catch (IllegalStateException e) {
            assertEquals("no referrer", e.getMessage());
        }
    }
}
