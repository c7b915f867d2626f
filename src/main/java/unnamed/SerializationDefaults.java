/*
 * Holds process-wide defaults created once at class load: a BoundedCache built from
 * SerializerCacheConfig(0x17) and one DefaultSerializer.
 */
package unnamed;

public abstract class SerializationDefaults {
    public static final BoundedCache cache;
    public static final DefaultSerializer defaultSerializer;

    static {
        SerializerCacheConfig config = new SerializerCacheConfig(0x17);
        cache = new BoundedCache(config);
        defaultSerializer = new DefaultSerializer();
    }
}
