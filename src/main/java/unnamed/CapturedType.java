/*
 * Holds one type projection plus a mutable bounds list, left null by the constructor; toString
 * shows only the projection.
 */
package unnamed;

import java.util.ArrayList;

public final class CapturedType implements TypeArgument {

    public ArrayList bounds;
    public final TypeProjection typeProjection;

    public CapturedType(TypeProjection typeProjection) {
        this.typeProjection = typeProjection;
    }

    @Override
    public final String toString() {
        return "CapturedType(" + this.typeProjection + ")";
    }
}
