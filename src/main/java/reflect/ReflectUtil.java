/*
 * Reflection helpers built around DelegatingInvocationHandler, which lets a dynamic proxy call an
 * object whose class may come from another class loader. toHandler wraps an object, newProxy
 * exposes it through an interface, and each call is looked up again by name and parameter types in
 * the target's own loader before invoking. unwrap gets the target back, and containsOrDev with
 * isDebugBuild checks for a name or, on debug builds, its dev variant.
 */
package reflect;

import android.os.Build;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Collection;

public abstract class ReflectUtil {
    public static Object newProxy(Class iface, InvocationHandler invocationHandler) {
        // A null handler gives null rather than a proxy; otherwise the proxy is defined in
        // ReflectUtil's class loader.
        if (invocationHandler == null) return null;
        return iface.cast(
                Proxy.newProxyInstance(
                        ReflectUtil.class.getClassLoader(),
                        new Class[]{iface},
                        invocationHandler
                )
        );
    }

    public static boolean containsOrDev(Collection c, String s) {
        // With c holding "feature:dev", "feature" matches only on an eng or userdebug build.
        return c.contains(s) || (isDebugBuild() && c.contains(s + ":dev"));
    }

    public static InvocationHandler toHandler(Object object) {
        if (object == null) return null;
        return new DelegatingInvocationHandler(object);
    }

    public static Method resolveMethod(Method m, ClassLoader cl) throws ClassNotFoundException, NoSuchMethodException {
        // Loads and initializes the class of the same name through cl; getDeclaredMethod finds
        // only methods declared in that class itself, not inherited ones.
        final Class<?> clz = Class.forName(m.getDeclaringClass().getName(), true, cl);
        final Class[] paramTypes = m.getParameterTypes();
        return clz.getDeclaredMethod(m.getName(), paramTypes);
    }

    public static Object unwrap(InvocationHandler handler) {
        if (handler == null) return null;
        // Any handler other than DelegatingInvocationHandler fails here with ClassCastException.
        DelegatingInvocationHandler h = (DelegatingInvocationHandler) handler;
        return h.getTarget();
    }

    public static boolean isDebugBuild() {
        return "eng".equals(Build.TYPE) || "userdebug".equals(Build.TYPE);
    }

    public static class DelegatingInvocationHandler implements InvocationHandler {
        public final Object target;

        public DelegatingInvocationHandler(Object target) {
            this.target = target;
        }

        public Object getTarget() {
            return target;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] param) throws Throwable {
            // The method is resolved again on every call, against the target's own class loader.
            final ClassLoader cl = target.getClass().getClassLoader();
            try {
                final Method m = resolveMethod(method, cl);
                return m.invoke(target, param);
            } catch (InvocationTargetException e) {
                // Unwrapping lets callers see the exception the target method threw; other
                // reflection failures become a RuntimeException naming the method.
                throw e.getTargetException();
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException("Reflection failed for method " + method, e);
            }
        }
    }
}
