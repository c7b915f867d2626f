/*
 * Abstract type projection made of a variance kind, a type and a star flag, with final equality,
 * hashing and text rendering built only on those three accessors.
 */
package unnamed;

public abstract class TypeProjection2 implements TypeArgument {
    public abstract boolean isStarProjection();

    public abstract ProjectionVariance getProjectionKind();

    public abstract TypeRef getType();

    public abstract TypeProjection2 refine(TypeRefiner refiner);

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TypeProjection2)) {
            return false;
        }
        TypeProjection2 typeProjection = (TypeProjection2) obj;
        // Two projections are equal when their star flags match, their variance kinds are the same
        // object, and their types are equal.
        if (isStarProjection() == typeProjection.isStarProjection()
                && getProjectionKind() == typeProjection.getProjectionKind()
                && getType().equals(typeProjection.getType())) {
            return true;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // The hash is the variance hash times 31, plus 19 for an error type, 17 for a star
        // projection, or otherwise the type's hash. The error check runs first, so a star
        // projection over an error type adds 19.
        int hashCode = getProjectionKind().hashCode() * 31;
        if (TypeUtils.isErrorType(getType())) {
            return hashCode + 19;
        }
        if (isStarProjection()) {
            return hashCode + 17;
        }
        return hashCode + getType().hashCode();
    }

    @Override
    public final String toString() {
        // A star projection prints "*", an invariant one prints only its type, and any other
        // prints the variance, a space and then the type.
        if (isStarProjection()) {
            return "*";
        }
        if (getProjectionKind() == ProjectionVariance.INVARIANT) {
            return getType().toString();
        }
        return getProjectionKind() + " " + getType();
    }
}
