/*
 * Orders, compares and hashes method signatures by return type and parameter type list, both
 * supplied by subclasses. Signatures are rendered as text through ReferenceWriter.
 */
package unnamed;

import java.io.IOException;
import java.io.StringWriter;
import java.util.List;

public abstract class MethodSignature5 extends BaseReference implements Comparable {
    public abstract List getParameterTypes();

    public abstract String getReturnType();

    @Override
    public final int compareTo(Object obj) {
        MethodSignature5 methodSignature5 = (MethodSignature5) obj;
        int compareTo = getReturnType().compareTo(methodSignature5.getReturnType());
        if (compareTo != 0) {
            return compareTo;
        }
        return MathUtils.compareLists(getParameterTypes(), methodSignature5.getParameterTypes());
    }

    public final boolean equals(Object obj) {
        if (obj instanceof MethodSignature5) {
            MethodSignature5 methodSignature5 = (MethodSignature5) obj;
            if (getReturnType().equals(methodSignature5.getReturnType()) && Ripples.listEquals(getParameterTypes(), methodSignature5.getParameterTypes())) {
                return true;
            }
        }
        return false;
    }

    public final int hashCode() {
        // Combines both parts as 31 times the return type's hash plus the parameter list's hash,
        // which covers the same two values that equals checks.
        return getParameterTypes().hashCode() + (getReturnType().hashCode() * 31);
    }

    public final String toString() {
        StringWriter stringWriter = new StringWriter();
        try {
            new ReferenceWriter(stringWriter).write(this);
            return stringWriter.toString();
        } catch (IOException unused) {
            Logger3.fail("Unexpected IOException");
            return null;
        }
    }
}
