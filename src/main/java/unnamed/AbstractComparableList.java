/*
 * Orders list-valued items among other ValueItems by a fixed rank of 28, then by length, then
 * element by element. Equality and hashing both come from the element list, so they stay
 * consistent with each other. The text form is produced by ValueTextWriter.
 */
package unnamed;

import java.io.IOException;
import java.io.StringWriter;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public abstract class AbstractComparableList implements ValueItem
{
    @Override
    public final int getRank() {
        return 28;
    }
    
    @Override
    public final int compareTo(final Object o) {
        // Once the ranks match, the other object is cast to AbstractComparableList, so any other
        // ValueItem reporting rank 28 would throw ClassCastException here.
        final ValueItem other = (ValueItem)o;
        final int compare;
        final int n = compare = Integer.compare(28, other.getRank());
        if (n != 0) {
            return compare;
        }
        final Collection elements = this.getElements();
        final Collection elements2 = ((AbstractComparableList)other).getElements();
        // Length decides before content: [5] sorts before [1, 2] because size 1 is less than size
        // 2.
        final int compare2 = Integer.compare(elements.size(), elements2.size());
        if (compare2 != 0) {
            return compare2;
        }
        // Sizes are equal here, so the paired iterator never runs out. Every element must be
        // Comparable against its counterpart.
        final Iterator iterator = elements2.iterator();
        for (final Comparable element : (Collection<Comparable>)elements) {
            final int compare3;
            if ((compare3 = element.compareTo(iterator.next())) != 0) {
                return compare3;
            }
        }
        return 0;
    }
    
    @Override
    public final boolean equals(final Object o) {
        return o instanceof AbstractComparableList && this.getElements().equals(((AbstractComparableList)o).getElements());
    }
    
    @Override
    public final int hashCode() {
        return this.getElements().hashCode();
    }
    
    @Override
    public final String toString() {
        final StringWriter out = new StringWriter();
        try {
            new ValueTextWriter(out).write(this);
        }
        catch (IOException ex) {
            Logger3.fail("Unexpected IOException");
            return null;
        }
        return out.toString();
    }
    
    public abstract List getElements();
}
