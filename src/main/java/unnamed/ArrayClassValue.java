/*
 * Value object for an array class reference, identified by element class id and dimension count;
 * its display text is built once in the constructor and returned by toString.
 */
package unnamed;

// Array class value; its text reads "ArrayKClassValue(kotlin/Array<...<elementClassId>...>)"
public final class ArrayClassValue extends ClassValueBase {
    public final String elementClassId;
    public final int arrayDimensions;
    public final String fqName;

    public ArrayClassValue(String elementClassId, int arrayDimensions) {
        // Calling getClass throws NullPointerException for a null id before any field is assigned.
        elementClassId.getClass();

        this.elementClassId = elementClassId;
        this.arrayDimensions = arrayDimensions;
        // Zero or negative dimensions are rejected through Preconditions.fail with a message
        // pointing to KClassValue.
        if (arrayDimensions <= 0) {
            Preconditions.fail(
                "ArrayKClassValue must have at least one dimension. For regular X::class argument, use KClassValue.");
            throw null;
        }
        // For example, ("kotlin/Int", 2) yields
        // ArrayKClassValue(kotlin/Array<kotlin/Array<kotlin/Int>>).
        StringBuilder sb = new StringBuilder("ArrayKClassValue(");
        for (int i = 0; i < arrayDimensions; i++) {
            sb.append("kotlin/Array<");
        }
        sb.append(this.elementClassId);
        for (int i = 0; i < arrayDimensions; i++) {
            sb.append(">");
        }
        sb.append(")");
        this.fqName = sb.toString();
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ArrayClassValue)) {
            return false;
        }
        ArrayClassValue that = (ArrayClassValue) other;
        if (!ObjectsEquality.areEqual(this.elementClassId, that.elementClassId)) {
            return false;
        }
        return this.arrayDimensions == that.arrayDimensions;
    }

    @Override
    public int hashCode() {
        // Combines both fields that equals compares; for 2 dimensions it is 2 + idHash * 31.
        return Integer.hashCode(arrayDimensions) + this.elementClassId.hashCode() * 31;
    }

    @Override
    public String toString() {
        return this.fqName;
    }
}
