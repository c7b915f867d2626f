/*
 * Pairs a binding key with its resolved type plus a mutable ClassContext state; toString prints
 * them as key(type) state.
 */
package unnamed;

public final class TypedBinding {
    public final BindingKey key;
    public final ResolvedType resolvedType;
    public ClassContext state;

    public TypedBinding(BindingKey key, ResolvedType resolvedType) {
        this.key = key;
        this.resolvedType = resolvedType;
    }

    @Override
    public final String toString() {
        // The state may be unset, in which case it prints as null.
        ClassContext state = this.state;
        return this.key + "(" + this.resolvedType + ") " + state;
    }
}
