/*
 * Defines a key whose equality and hash come only from the inherited int value, while its order
 * comes from the index of an optional sortKey node. toString and writeTo both wrap the value as
 * Ref2(value, 3) tagged with Codec.DEFAULT. Equality ignores sortKey, so equal keys can still
 * compare as different.
 */
package unnamed;

import java.io.IOException;

public final class OrderedEntry2 extends AbstractKey implements Printable, Comparable {
    public OrderedEntry2(final boolean lock) {
        super(lock);
    }

    @Override
    public final void writeTo(final CodeWriter writer) throws IOException {
        final int token = value;
        Ref2 ref = new Ref2(token, 3);
        writer.write(new TaggedRef(Codec.DEFAULT, ref));
    }

    @Override
    public final String toString() {
        final int token = value;
        Ref2 ref = new Ref2(token, 3);
        return Encoder2.encode(new TaggedRef(Codec.DEFAULT, ref));
    }

    @Override
    public final boolean equals(final Object other) {
        return this == other || other instanceof OrderedEntry2 && value == ((AbstractKey) other).value;
    }

    @Override
    public final int hashCode() {
        return value;
    }

    // Entries without a sort key order after those that have one.
    @Override
    public final int compareTo(final Object other) {
        // A null argument ranks this entry first and returns -1.
        if (((OrderedEntry2) other) == null) {
            return -1;
        }
        if (other == this) {
            return 0;
        }
        final IndexedNode a = sortKey;
        final IndexedNode b = ((OrderedEntry2) other).sortKey;
        if (a == b) {
            return 0;
        }
        if (a == null) {
            return 1;
        }
        if (b == null) {
            return -1;
        }
        // Compares by index; for example, indices 3 and 5 give -1, and equal indices give 0.
        return a.index == b.index ? 0 : (a.index <= b.index ? -1 : 1);
    }

    public IndexedNode sortKey;
}
