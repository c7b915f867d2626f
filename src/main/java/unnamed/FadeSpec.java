/*
 * Value type for a fade whose alpha is fixed at 0.0 and that carries only an animation spec, so
 * equality, hash and text all follow from that spec.
 */
package unnamed;

public final class FadeSpec {
    public final FiniteAnimationSpec animationSpec;

    public FadeSpec(FiniteAnimationSpec animationSpec) {
        this.animationSpec = animationSpec;
    }

    @Override
    public boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof FadeSpec) {
                FadeSpec other = (FadeSpec) obj;
                // Both alpha terms are the constant 0.0f, so two instances are equal exactly when
                // their animation specs are equal.
                if (Float.compare(0.0f, 0.0f) == 0 && Objects2.areEqual(this.animationSpec, other.animationSpec)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return this.animationSpec.hashCode() + (Float.hashCode(0.0f) * 31);
    }

    @Override
    public String toString() {
        return "Fade(alpha=0.0, animationSpec=" + this.animationSpec + ")";
    }
}
