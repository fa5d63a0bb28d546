/*
 * Checks two reflection helpers under Robolectric. containsOrDev can match a name through its
 * ":dev" variant, depending on the build type set by ShadowBuild. toHandler wraps a Runnable as a
 * handler, newProxy builds an interface proxy over it, and unwrap gets the wrapped target back.
 */
package reflect;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.InvocationHandler;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class ReflectUtilTest {
    @Test
    public void devVariantCountsOnlyOnDebugBuilds() {
        // On a "user" build only the exact name "plain" matches. After switching to "userdebug",
        // "feature" also matches through the "feature:dev" entry, while "other" matches in neither
        // form.
        List<String> names = Arrays.asList("plain", "feature:dev");
        ShadowBuild.setType("user");
        assertTrue(ReflectUtil.containsOrDev(names, "plain"));
        assertFalse(ReflectUtil.containsOrDev(names, "feature"));
        ShadowBuild.setType("userdebug");
        assertTrue(ReflectUtil.containsOrDev(names, "feature"));
        assertFalse(ReflectUtil.containsOrDev(names, "other"));
    }

    @Test
    public void proxyRunsTheTargetAndUnwrapsItsFailure() {
        boolean[] ran = {false};
        Runnable target = () -> ran[0] = true;
        InvocationHandler handler = ReflectUtil.toHandler(target);
        ((Runnable) ReflectUtil.newProxy(Runnable.class, handler)).run();
        assertTrue(ran[0]);
        assertSame(target, ReflectUtil.unwrap(handler));
        IllegalStateException failure = new IllegalStateException("fail");
        // The proxy has to rethrow the target's own exception rather than a reflective wrapper, so
        // assertSame checks that it is the same object.
        Runnable failing = (Runnable) ReflectUtil.newProxy(Runnable.class, ReflectUtil.toHandler((Runnable) () -> {
            throw failure;
        }));
        try {
            failing.run();
            fail();
        } catch (IllegalStateException e) {
            assertSame(failure, e);
        }
        try {
            // A handler that toHandler did not make cannot be unwrapped and is expected to fail
            // with ClassCastException.
            ReflectUtil.unwrap((proxy, method, args) -> null);
            fail();
        } catch (ClassCastException expected) {
        }
    }
}
