/*
 * Holds one BoundedCache, built from CacheConfig(0xf) when the class loads.
 */
package unnamed;

public abstract class SharedCache {
    public static final BoundedCache cache;

    static {
        CacheConfig config = new CacheConfig(0xf);
        cache = new BoundedCache(config);
    }
}
