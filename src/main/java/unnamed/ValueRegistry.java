/*
 * Keeps values in a concurrent map and offers two outputs: a wrapped view of the values, and a
 * list sorted by path that is computed on first request.
 */
package unnamed;

import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public final class ValueRegistry extends BaseTask {
    public static final NaturalOrder NATURAL_ORDER = new NaturalOrder(0);
    public static final ReverseOrder REVERSE_ORDER = new ReverseOrder(0);
    public final ConcurrentHashMap valuesByKey;
    public List snapshot;

    public ValueRegistry(StreamFactory identity) {
        super(4, identity);
        this.valuesByKey = new ConcurrentHashMap();
        this.snapshot = null;
    }

    public final Collection valuesView() {
        return new ValuesView(3, this.valuesByKey.values());
    }

    public final List sortedValues() {
        // Example: the first call copies and sorts the current values, and later calls return that
        // same list even if the map has changed, until snapshot is reset to null.
        if (this.snapshot == null) {
            Collection values = this.valuesByKey.values();
            Comparator cmp = PathComparator.BY_PATH;
            this.snapshot = MathUtils.sortedCopy(values, cmp);
        }

        return this.snapshot;
    }
}
