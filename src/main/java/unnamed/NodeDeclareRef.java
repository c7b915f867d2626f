/*
 * Wraps a required Annotation2 declaration as a Countable2 whose equals, hashCode and toString all
 * follow that declaration.
 */
package unnamed;

import java.util.Objects;

public final class NodeDeclareRef implements Countable2 {

    public final Annotation2 declaration;

    public NodeDeclareRef(Annotation2 declaration) {
        Objects.requireNonNull(declaration);
        this.declaration = (Annotation2) declaration;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof NodeDeclareRef)) return false;
        Annotation2 otherId = ((NodeDeclareRef) o).declaration;
        return this.declaration.equals(otherId);
    }

    @Override
    public final int count() {
        // Returns the fixed value 7, whatever the declaration is.
        return 7;
    }

    @Override
    public final int hashCode() {
        return declaration.hashCode();
    }

    @Override
    public final String toString() {
        return "NodeDeclareRef{" +
                declaration +
                '}';
    }
}
