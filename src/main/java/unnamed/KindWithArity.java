/*
 * Pairs a Kind with an integer arity as an immutable value, with equality, hashing and text based
 * on both parts.
 */
package unnamed;

public final class KindWithArity {
    public final Kind kind;
    public final int arity;

    public KindWithArity(Kind kind, int arity) {
        this.kind = kind;
        this.arity = arity;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof KindWithArity)) {
            return false;
        }
        KindWithArity secondaryConstructor = (KindWithArity) obj;
        return this.kind.equals(secondaryConstructor.kind) && this.arity == secondaryConstructor.arity;
    }

    public int hashCode() {
        // Computed as kind.hashCode() * 31 plus the arity. For example, a kind hashing to 2 with
        // arity 3 gives 65.
        return Integer.hashCode(this.arity) + (this.kind.hashCode() * 31);
    }

    public String toString() {
        return HashUtil2.appendAndClose(new StringBuilder("KindWithArity(kind=").append(this.kind).append(", arity="), this.arity, ')');
    }
}
