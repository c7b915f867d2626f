/*
 * Pairs text content with an offset mapping as a value object whose equality, hash and string form
 * come from both fields.
 */
package unnamed;

public final class TransformedText {
    public final TextContent text;
    public final OffsetMapper offsetMapping;

    public TransformedText(TextContent text, OffsetMapper offsetMapping) {
        this.text = text;
        this.offsetMapping = offsetMapping;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof TransformedText)) return false;
        TransformedText otherText = (TransformedText) other;
        // offsetMapping is dereferenced directly, so it must be non-null for equals to return
        // normally.
        return Objects2.areEqual(this.text, otherText.text) && this.offsetMapping.equals(otherText.offsetMapping);
    }

    @Override
    public final int hashCode() {
        // Computes the text hash times 31 plus the mapping hash; for example, 2 and 5 give 67.
        return this.offsetMapping.hashCode() + this.text.hashCode() * 31;
    }

    @Override
    public final String toString() {
        return "TransformedText(text=" + this.text + ", offsetMapping=" + this.offsetMapping + ")";
    }
}
