/*
 * Immutable value describing a string at an offset: its text, length, section, encoding and a
 * confidence score, compared and hashed field by field.
 */
package unnamed;

public final class StringInfo {
    public final long offset;
    public final String value;
    public final int length;
    public final String section;
    public final String encoding;
    public final double confidence;

    public StringInfo(long offset, String value, int length, String section, String encoding, double confidence) {
        // Only section is null-checked here; getClass() throws NullPointerException when it is
        // null.
        section.getClass();
        this.offset = offset;
        this.value = value;
        this.length = length;
        this.section = section;
        this.encoding = encoding;
        this.confidence = confidence;
    }

    /**
     * Returns value, the second constructor component.
     */
    public final String component2() {
        return this.value;
    }

    @Override // java.lang.Object
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof StringInfo)) {
            return false;
        }
        StringInfo stringInfo = (StringInfo) obj;
        // confidence is compared with Double.compare, so NaN equals NaN and 0.0 differs from -0.0,
        // which matches the Double.hashCode used in hashCode.
        return this.offset == stringInfo.offset && this.value.equals(stringInfo.value) && this.length == stringInfo.length && Objects2.areEqual(this.section, stringInfo.section) && this.encoding.equals(stringInfo.encoding) && Double.compare(this.confidence, stringInfo.confidence) == 0;
    }

    @Override // java.lang.Object
    public final int hashCode() {
        // Seeds with Long.hashCode(offset) * 31, folds value, length, section and encoding in
        // order through HashCombiner with multiplier 31, and adds the confidence hash last.
        return Double.hashCode(this.confidence) + HashCombiner.mixString(this.encoding, HashCombiner.mixString(this.section, HashCombiner.mixInt(this.length, HashCombiner.mixString(this.value, Long.hashCode(this.offset) * 31, 31), 31), 31), 31);
    }

    @Override // java.lang.Object
    public final String toString() {
        return "StringInfo(offset=" + this.offset + ", value=" + this.value + ", length=" + this.length + ", section=" + this.section + ", encoding=" + this.encoding + ", confidence=" + this.confidence + ")";
    }
}
