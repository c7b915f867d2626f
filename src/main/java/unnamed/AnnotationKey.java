/*
 * Wraps a Node2 as a value key. Equality and hash code depend only on the wrapped key. It reports
 * an empty annotation list and resolves no annotation. Its text form is a class header, then ": ",
 * then the key.
 */
package unnamed;

import java.util.Collection;

public final class AnnotationKey extends BaseProvider implements Annotated {
    public final Node2 key;

    public AnnotationKey(Node2 key) {
        this.key = key;
    }

    @Override
    public final boolean equals(Object other) {
        if (other instanceof AnnotationKey) {
            return Objects2.equal(this.key, ((AnnotationKey) other).key);
        }
        return false;
    }

    @Override
    public final Collection getAnnotations() {
        return EmptyList.EMPTY;
    }

    @Override
    public final int hashCode() {
        // A null key fails here with NullPointerException, so the key must be set for hashing.
        return this.key.hashCode();
    }

    @Override
    public final ResolvedAnnotation resolveAnnotation(Node2 sortedChildren) {
        // Ignores the argument and returns null for every input.
        return null;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        StringConcat.appendHeader(AnnotationKey.class, sb, ": ");
        sb.append(this.key);
        return sb.toString();
    }
}
