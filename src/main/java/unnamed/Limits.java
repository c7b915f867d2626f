/*
 * Carries no state, so every Limits equals every other. hashCode mixes the same three fixed limits
 * that toString reports, so equal instances hash alike.
 */
package unnamed;

public final class Limits {
    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        return obj instanceof Limits;
    }

    @Override
    public final int hashCode() {
        int hash = HashUtil2.hashInt(134217728, Integer.hashCode(100000) * 31, 31);
        return Long.hashCode(268435456L) + hash;
    }

    @Override
    public final String toString() {
        return "Limits(maxEntries=100000, maxParsedEntryBytes=134217728, maxParsedTotalBytes=268435456)";
    }
}
