/*
 * Interns TypeToken objects in one static concurrent map, so that equal tokens resolve to a single
 * shared instance. The static block creates the map, and intern fills it on demand.
 */
package unnamed;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.concurrent.ConcurrentHashMap;

public abstract class TypeCache {

    public static final ConcurrentHashMap cache;

    static {
        // Uses an initial capacity of 16, a load factor of 0.75 and a concurrency level of 1.
        ConcurrentHashMap cache2 = new ConcurrentHashMap(16, 0.75f, 1);
        cache = cache2;
        Type superClass = TypeCache.class.getGenericSuperclass();
        if (superClass instanceof ParameterizedType) {
            Type type = ((ParameterizedType) superClass).getActualTypeArguments()[0];
            Object cached = cache2.get(type);
            if (cached == null) {
                cache2.putIfAbsent(type, type);
                cache2.get(type);
            }
        }
    }

    // Returns the canonical cached instance for the given token.
    public static Type intern(TypeToken typeToken) {
        ConcurrentHashMap cache2 = cache;
        Object cached = cache2.get(typeToken);
        if (cached == null) {
            // The map is read again after putIfAbsent, so callers that race on equal tokens all
            // get the instance stored first.
            cache2.putIfAbsent(typeToken, typeToken);
            cached = cache2.get(typeToken);
        }
        return (Type) cached;
    }
}
