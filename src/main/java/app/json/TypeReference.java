/*
 * Captures the type argument T of a subclass, such as an anonymous new
 * TypeReference<List<String>>(){}. A plain Class is stored directly. Any other type is shared
 * through typeCache, so equal types resolve to one instance.
 */
package app.json;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public abstract class TypeReference<T> {

    public final Type type;
    public static ConcurrentMap typeCache = new ConcurrentHashMap(16, 0.75F, 1);

    public TypeReference() {
        Type superclass = getClass().getGenericSuperclass();
        // The cast needs the direct superclass to be parameterized, so creating an unparameterized
        // subclass throws ClassCastException.
        Type type = ((ParameterizedType) superclass).getActualTypeArguments()[0];

        if (type instanceof Class) {
            this.type = type;
        } else {
            Type cached = (Type) typeCache.get(type);
            if (cached == null) {
                // Using putIfAbsent and then reading back means concurrent constructors all keep
                // whichever instance was stored first.
                typeCache.putIfAbsent(type, type);
                cached = (Type) typeCache.get(type);
            }
            this.type = cached;
        }
    }
}
