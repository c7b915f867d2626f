/*
 * Base class for values with type tag 27. Equality, hashing and ordering are delegated to the Core
 * that subclasses supply, which must be a CoreImpl or the casts fail. toString renders the value
 * through a ValueWriter into a string.
 */
package unnamed;

import java.io.IOException;
import java.io.StringWriter;

public abstract class TypedValue2 implements TypedValue {
    public abstract Core getCore();

    @Override // unnamed.TypedValue
    public final int getTypeTag() {
        return 27;
    }

    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof TypedValue2)) {
            return false;
        }
        Core core = getCore();
        Core core2 = ((TypedValue2) obj).getCore();
        // Compares only the cores, so two different subclasses with equal cores are equal.
        return ((CoreImpl) core).equals(core2);
    }

    @Override
    public final int hashCode() {
        return ((CoreImpl) getCore()).hashCode();
    }

    @Override
    public final String toString() {
        StringWriter stringWriter = new StringWriter();
        try {
            new ValueWriter(stringWriter).write(this);
        } catch (IOException e) {
            // After reporting the IOException, toString returns null if fail does not throw.
            ErrorHelper.fail("Unexpected IOException");
            return null;
        }
        return stringWriter.toString();
    }

    @Override // java.lang.Comparable
    public final int compareTo(Object obj) {
        TypedValue typedValue = (TypedValue) obj;
        // Values of other kinds are ordered by type tag first. For example, against a tag of 10,
        // compare(27, 10) gives 1, so this value sorts after. Another value with tag 27 must be a
        // TypedValue2 for the cast below.
        int compareTypeTag = Integer.compare(27, typedValue.getTypeTag());
        if (compareTypeTag != 0) {
            return compareTypeTag;
        }
        Core core = getCore();
        Core core2 = ((TypedValue2) typedValue).getCore();
        return ((CoreImpl) core).compareWith(core2);
    }
}
