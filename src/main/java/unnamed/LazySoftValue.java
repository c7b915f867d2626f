/*
 * Lazily computes a value from a supplier and caches it behind a SoftReference. The garbage
 * collector may clear the cache, which causes the value to be computed again. NULL_MARKER stands
 * in for a null result so that null is cached too.
 */
package unnamed;

import java.lang.ref.SoftReference;

public final class LazySoftValue implements Supplier2 {
    public final Supplier2 initializer;
    public volatile SoftReference cache = null;

    public static final Sentinel NULL_MARKER = new Sentinel(3);

    public LazySoftValue(Object value, Supplier2 c) {

        initializer = c;
        cache = null;
        if (value != null) {
            cache = new SoftReference<>(value);
        }
    }

    @Override 
    public Object getValue() {
        Object nullMarker = LazySoftValue.NULL_MARKER;
        SoftReference reference = cache;
        // A missing reference and a cleared referent both fall through and recompute.
        if (reference != null) {
            Object cached = reference.get();
            if (cached != null) {
                return cached == nullMarker ? null : cached;
            }
        }

        Object computed = initializer.getValue();
        // Null is stored as NULL_MARKER because a null referent cannot be told apart from a
        // cleared one.
        cache = new SoftReference<>(computed != null ? computed : nullMarker);
        return computed;
    }
}
