package reflect;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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
        List<String> names = Arrays.asList("plain", "feature:dev");
        ShadowBuild.setType("user");
        assertTrue(ReflectUtil.containsOrDev(names, "plain"));
        assertFalse(ReflectUtil.containsOrDev(names, "feature"));
        ShadowBuild.setType("userdebug");
        assertTrue(ReflectUtil.containsOrDev(names, "feature"));
        assertFalse(ReflectUtil.containsOrDev(names, "other"));
    }
}
