/*
 * Holds two separate static CacheEntry2 instances, both built with 0, which differ only by
 * identity.
 */
package unnamed;

public abstract class Placeholders {
   public static final CacheEntry2 placeholderFirst = new CacheEntry2(0);
   public static final CacheEntry2 placeholderSecond = new CacheEntry2(0);
}
