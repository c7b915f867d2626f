/*
 * Holds one shared ObjectFactory, created with argument 25 at class initialization.
 */
package unnamed;

public final class CacheHolder {
    public static final ObjectFactory DEFAULT_CACHE = new ObjectFactory(25);
}
