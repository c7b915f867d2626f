/*
 * Represents one mapping of the form source -> target : signature, with three string parts. parse
 * reads it from an instruction stream, write emits the same shape through a code writer, and
 * toString gives a plain-text form. compareTo orders entries by source, then target, then
 * signature, and equals compares all three parts.
 */
package unnamed;

import java.io.IOException;

public final class MappingEntry implements ItemParent {
    public final String source;
    public final String target;
    public final String signature;

    public MappingEntry(String given, String replacement, String returnType) {
        this.source = given;
        this.target = replacement;
        this.signature = returnType;
    }

    public static MappingEntry parse(InstructionReader stream) throws ParseFailureException {
        ParameterRef ref = ParameterRef.read(stream);
        stream.skipWhitespace();
        ParseFailureException.expectChar(stream, '-');
        ParseFailureException.expectChar(stream, '>');
        stream.skipWhitespace();
        // A negative result means the character or the end was not found, which is how the checks
        // below read it.
        int colonIndex = stream.findChar(':');
        int eolIndex = stream.findEnd();
        if (colonIndex < 0 && eolIndex < 0) {
            // With neither a colon nor a line end ahead, the error is reported and null is
            // returned rather than thrown.
            ErrorReporter.report("Expecting ':'", stream);
            return null;
        }

        // the target ends at whichever of ':' or the line end comes first
        int index = colonIndex;
        // Worked cases: colon 12 and end 8 picks 8; colon -1 and end 8 picks 8; colon 5 and end 8
        // picks 5; colon 5 and end -1 picks 5.
        if (index < 0 || eolIndex >= 0 && eolIndex < colonIndex) {
            index = eolIndex;
        }

        // readUntil is given the byte at the chosen index, masked to 0..255 and cast to char, as
        // its stop character.
        String string = stream.readUntil((char) (((ByteBufferStream) stream.buffer).byteAt(index) & 255));
        stream.skipWhitespace();
        ParseFailureException.expectChar(stream, ':');
        ParameterRef ref2 = ParameterRef.read(stream);
        return new MappingEntry(ref.getText(), string, ref2.getText());
    }

    @Override
    public ParameterRef getSource() {
        return new ParameterRef(this.source);
    }

    public ParameterRef getSignature() {
        return new ParameterRef(this.signature);
    }

    @Override
    public int compareTo(Object other) {
        // A null argument sorts this entry first by returning -1; an argument of another type
        // fails the cast.
        if (other == null) {
            return -1;
        } else {
            MappingEntry entry = (MappingEntry) other;
            int result = Comparators.compareStrings(this.source, entry.source);
            if (result != 0) {
                return result;
            } else {
                result = Comparators.compareStrings(this.target, entry.target);
                return result != 0 ? result : Comparators.compareStrings(this.signature, entry.signature);
            }
        }
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof MappingEntry)) {
            return false;
        } else {
            MappingEntry entry = (MappingEntry) other;
            if (!Illuminant.areEqual(this.target, entry.target)) {
                return false;
            } else if (!Illuminant.areEqual(this.source, entry.source)) {
                return false;
            } else {
                return Illuminant.areEqual(this.signature, entry.signature);
            }
        }
    }

    public int hashCode() {
        // The signature is left out of the hash, which stays consistent with equals. A null source
        // counts as 1, e.g. source "a" (hash 97) gives 98 * 31 plus the target's hash. The target
        // must be non-null here.
        int sourceHash = this.source != null ? this.source.hashCode() + 1 : 1;
        return this.target.hashCode() + sourceHash * 31;
    }

    @Override
    public void write(CodeWriter out) throws IOException {
        // Unlike toString, the ':' and the signature are written even when the signature is null.
        out.writeString(this.getSource().getText());
        out.writeToken("->", 0, 2);
        out.writeString(this.target);
        out.writeChar(':');
        out.writeString(this.getSignature().getText());
    }

    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(this.source);
        builder.append("->");
        builder.append(this.target);
        // A null signature is left out, e.g. giving a->b rather than a->b:null.
        if (this.signature != null) {
            builder.append(':');
            builder.append(this.signature);
        }

        return builder.toString();
    }
}
