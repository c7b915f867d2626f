/*
 * Wraps another ElementSource together with an inclusive flag and a predicate. Each iterator()
 * call builds a new FilteredIterator and hands it this object, so the iterator reads these three
 * fields from here.
 */
package unnamed;

import java.util.Iterator;

public final class FilteredIterable implements ElementSource {
    public final ElementSource source;
    public final boolean inclusive;
    public final RootAccessApi predicate;

    public FilteredIterable(ElementSource source, boolean inclusive, RootAccessApi predicate) {
        this.source = source;
        this.inclusive = inclusive;
        this.predicate = predicate;
    }

    @Override
    public final Iterator iterator() {
        return new FilteredIterator(this);
    }
}
