/*
 * Shared ProviderBox instance plus a filter test that rejects every value.
 */
package unnamed;

public abstract class EmptyFilter {
    public static final ProviderBox instance = new ProviderBox(new ArgHolder(21));

    public static final boolean accepts(Splittable split, long value) {
        return false;
    }
}
