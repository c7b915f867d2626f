/*
 * Decodes an ASN.1 sequence into an Oid identifier and an optional content element carried under
 * context-specific tag 0, and re-encodes the pair. The constructor records whether the input was a
 * BER sequence. toPrimitive uses that flag to choose the encoding of both the tagged content and
 * the outer sequence: BER input re-encodes as BER, and any other input re-encodes as DL.
 */
package unnamed;

public final class ContextTaggedSequence extends Asn1Base implements AsnEncodable {
    public final Oid identifier;
    public final Asn1Base content;
    public final boolean explicit;

    public ContextTaggedSequence(Sequence2 sequence) {
        boolean isExplicit = true;
        // Only one or two elements are accepted; an empty sequence or a three-element sequence
        // fails here.
        boolean badSize = sequence.size() < 1 || sequence.size() > 2;
        if (badSize) {
            int size = sequence.size();
            Logger2.failWithValue(size, "Bad sequence size: ");
            throw null;
        }
        this.identifier = (Oid) sequence.get(0);
        // With a single element there is no content, and toPrimitive then writes only the
        // identifier.
        if (sequence.size() > 1) {
            Asn1Object element = sequence.get(1);
            if (element == null) {
                ErrorReporter.fail("'obj' cannot be null");
                throw null;
            }
            TaggedObject tagged = TaggedObject.from(element);
            ByteWriter.requireNonNull(tagged);
            boolean contextSpecific = tagged.isContextSpecific();
            // Any second element that is not context-specific [0] is rejected, whether it has
            // another tag number or a non-context class.
            if (true == contextSpecific && tagged.tagNumber == 0) {
                Asn1Base asn1Base = tagged.getBase();
                this.content = asn1Base;
            } else {
                Logger3.fail("Bad tag for 'content'");
                throw null;
            }
        } else {
            this.content = null;
        }
        // A BER input clears the flag. Sequences of every other kind keep the default of true.
        if (sequence instanceof BerSequence) {
            isExplicit = false;
        }
        this.explicit = isExplicit;
    }

    @Override
    public final Asn1Primitive toPrimitive() {
        EncodableVector vector = new EncodableVector(2);
        vector.add(this.identifier);
        boolean isExplicit = this.explicit;
        Asn1Base asn1Base = this.content;
        if (asn1Base != null) {
            vector.add(isExplicit ? new DlTaggedObject(true, 0, asn1Base, 1) : new BerTaggedObject(true, 0, asn1Base));
        }
        if (isExplicit) {
            DlSequence dlSequence = new DlSequence(vector, 1);
            dlSequence.contentsLength = -1;
            return dlSequence;
        }
        return new BerSequence(vector);
    }
}
