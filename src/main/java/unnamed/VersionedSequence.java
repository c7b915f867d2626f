/*
 * Two-element sequence holding an integer version followed by an algorithm entry. It can be built
 * from a parsed sequence or from an algorithm entry alone, and it writes back in the same element
 * order.
 */
package unnamed;

public final class VersionedSequence extends Asn1Base {
    public final AlgorithmEntry algorithm;
    public final IntegerElement version;

    public VersionedSequence(Sequence2 sequence2) {
        // Element 0 must be the version and element 1 the algorithm; toPrimitive writes them back
        // in this order.
        this.version = IntegerElement.from(sequence2.getElement(0));
        this.algorithm = AlgorithmEntry.from(sequence2.getElement(1));
    }

    /**
     * Returns an existing instance as is and parses any other non-null input as a sequence. Null
     * input yields null.
     */
    public static final VersionedSequence getInstance(Object obj) {
        if (obj instanceof VersionedSequence) {
            return (VersionedSequence) obj;
        }
        if (obj != null) {
            return new VersionedSequence(Sequence2.from(obj));
        }
        return null;
    }

    @Override // unnamed.Asn1Base
    public final Asn1Parser toPrimitive() {
        ListBuilder listBuilder = new ListBuilder((byte) 0, 0);
        listBuilder.add(this.version);
        listBuilder.add(this.algorithm);
        SequenceWriter sequenceWriter = new SequenceWriter(listBuilder, false);
        sequenceWriter.cachedSize = -1;
        return sequenceWriter;
    }

    public VersionedSequence(AlgorithmEntry algorithmEntry) {
        // Built from an algorithm entry alone, the version is always 0.
        this.version = new IntegerElement(0L);
        this.algorithm = algorithmEntry;
    }
}
