/*
 * Immutable string constant that parses from and writes back to a double-quoted, escaped text
 * form, and compares by its raw value. parse reads a quoted token through an InstructionReader and
 * goes through of, which returns the shared EMPTY for an empty string and null for null. The
 * mutable hasDescriptor flag gates toTypeDescriptor, which turns values that start with L and end
 * in ; or < into a ParameterRef.
 */
package unnamed;

import java.io.IOException;

public final class QuotedString implements ItemParent {
    /**
     * Returned by of for every empty input, so its mutable hasDescriptor flag is shared by all of
     * those callers.
     */
    public static final QuotedString EMPTY = new QuotedString("");
    public boolean hasDescriptor;
    public final String value;

    public QuotedString(String str) {
        this.value = str;
    }

    public static QuotedString of(String str) {
        if (str == null) {
            return null;
        }
        return str.length() == 0 ? EMPTY : new QuotedString(str);
    }

    public static QuotedString parse(InstructionReader r) throws ParseFailureException {
        r.skipWhitespace();
        ParseFailureException.expectChar(r, '\"');
        String text = r.readUntil('\"');
        // The second expectChar requires a closing quote right after the text.
        ParseFailureException.expectChar(r, '\"');
        return of(text);
    }

    @Override
    public final int compareTo(Object other) {
        if (other == null) {
            // null sorts before every value; a non-QuotedString argument throws ClassCastException
            // at the cast.
            return -1;
        }
        return Comparators.compareStrings(this.value, ((QuotedString) other).value);
    }

    @Override // java.lang.Object
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof QuotedString)) {
            return false;
        }
        return RectFactory.areEqual(this.value, ((QuotedString) other).value);
    }

    @Override // java.lang.Object
    public final int hashCode() {
        return this.value.hashCode();
    }

    @Override
    public final void write(CodeWriter out) throws IOException {
        out.writeChar('\"');
        Escapes.appendEscaped(out, this.value);
        out.writeChar('\"');
    }

    @Override // java.lang.Object
    public final String toString() {
        String str = this.value;
        StringBuilder sb = new StringBuilder(str.length() + 2);
        // The escaper declares IOException for writer targets, but appending to a StringBuilder
        // cannot fail, so the catch is empty.
        try {
            sb.append('\"');
            Escapes.appendEscaped(sb, str);
            sb.append('\"');
        } catch (IOException unused) {
        }
        return sb.toString();
    }

    @Override
    public final ParameterRef toTypeDescriptor() {
        if (!this.hasDescriptor) {
            return null;
        }
        String str = this.value;
        if (str != null) {
            int length = str.length();
            // Needs at least three chars, the L, one name char and the terminator, e.g. "LA;"
            // qualifies while "L;" does not.
            if (length >= 3) {
                char lastChar = this.value.charAt(length - 1);
                if (this.value.charAt(0) == 'L' && (lastChar == '<' || lastChar == ';')) {
                    return new ParameterRef(this.value);
                }
            }
        }
        return null;
    }
}
