/*
 * Neutral modifier shared as INSTANCE: modify returns its input unchanged and the modifier applies
 * to every predicate. andThen returns the other modifier, so this one drops out of chains.
 */
package unnamed;

public final class IdentityModifier implements ComposerLambda {
    public static final IdentityModifier INSTANCE = new IdentityModifier();

    @Override
    public final Object modify(q12 operation, Object o) {
        return o;
    }

    @Override
    public final boolean isApplicable(RootAccessApi predicate) {
        return true;
    }

    @Override
    public final ComposerLambda andThen(ComposerLambda other) {
        return other;
    }

    @Override
    public final String toString() {
        return "Modifier";
    }
}
