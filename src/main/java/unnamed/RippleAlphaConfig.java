/*
 * A value type built on fixed alpha constants: toString lists them and hashCode mixes the same
 * four floats. equals treats any two instances as equal, which stays consistent with the constant
 * hash.
 */
package unnamed;

public final class RippleAlphaConfig {
    @Override
    public final String toString() {
        return "RippleAlpha(draggedAlpha=0.16, focusedAlpha=0.1, hoveredAlpha=0.08, pressedAlpha=0.1)";
    }

    @Override
    public final int hashCode() {
        return Float.hashCode(0.1f) + StringConcat.mixHash(0.08f,
                StringConcat.mixHash(0.1f, Float.hashCode(0.16f) * 31, 31), 31);
    }

    @Override
    public final boolean equals(Object other) {
        if (this != other) {
            if (!(other instanceof RippleAlphaConfig)) {
                return false;
            }
        }
        return true;
    }
}
