/*
 * Represents a constant naming one entry of an enum, identified by two strings: the enum's class
 * and the entry's name. Equality, hashing and the text form are all derived from those two
 * strings.
 */
package unnamed;

public final class EnumValue extends ConstantValue {
    public final String enumClass;
    public final String entryName;

    public EnumValue(String enumClass, String entryName) {
        super();
        this.enumClass = enumClass;
        this.entryName = entryName;
    }

    /**
     * Two values are equal when both the class strings and the entry strings match under
     * Intrinsics1.areEqual.
     */
    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }

        if (!(other instanceof EnumValue)) {
            return false;
        }

        EnumValue value = (EnumValue) other;
        if (!Intrinsics1.areEqual(this.enumClass, value.enumClass)) {
            return false;
        }

        if (!Intrinsics1.areEqual(this.entryName, value.entryName)) {
            return false;
        }

        return true;
    }

    /**
     * Computed as enumClass hash times 31 plus entryName hash, so a class hash of 2 and entry hash
     * of 5 give 67; both fields must be non-null here.
     */
    @Override
    public final int hashCode() {
        return this.entryName.hashCode() + this.enumClass.hashCode() * 31;
    }

    /**
     * The text starts with EnumValue( followed by the class and a dot, then entryName and a
     * closing parenthesis are passed to StringBuilders.appendAndClose.
     */
    @Override
    public final String toString() {
        return StringBuilders.appendAndClose(new StringBuilder("EnumValue(").append(this.enumClass).append('.'), this.entryName, ')');
    }
}
