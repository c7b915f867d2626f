/*
 * Immutable set of type qualifiers: a nullability value, a mutability value, a definitely-not-null
 * flag, and two flags saying whether each qualifier is meant for warnings. Equality and hashing
 * cover all five fields, and the two qualifier values are compared by reference.
 */
package unnamed;

public final class TypeQualifiers {
    /**
     * Shared default with no nullability, no mutability and every flag false.
     */
    public static final TypeQualifiers EMPTY = new TypeQualifiers(null, false);

    public final aw3 nullability;
    public final gq3 mutability;
    public final boolean definitelyNotNull;
    public final boolean nullabilityWarning;
    public final boolean mutabilityWarning;

    public TypeQualifiers(aw3 nullability, gq3 mutability,
            boolean definitelyNotNull,
            boolean nullabilityWarning,
            boolean mutabilityWarning) {
        this.nullability = nullability;
        this.mutability = mutability;
        this.definitelyNotNull = definitelyNotNull;
        this.nullabilityWarning = nullabilityWarning;
        this.mutabilityWarning = mutabilityWarning;
    }

    @Override
    public final boolean equals(Object other) {
        if(this == other) return true;
        if(!(other instanceof TypeQualifiers)) return false;

        TypeQualifiers qualifiers = (TypeQualifiers) other;
        // The qualifier values are compared with !=, so only the same instances match.
        if (nullability != qualifiers.nullability) return false;
        if (mutability != qualifiers.mutability) return false;
        if (definitelyNotNull != qualifiers.definitelyNotNull) return false;
        if (nullabilityWarning != qualifiers.nullabilityWarning) return false;
        return mutabilityWarning == qualifiers.mutabilityWarning;
    }
    @Override
    public final int hashCode() {
        // Each field's hash is folded in through HashCodes.mix with 31, with null values counting
        // as 0; the last flag's hash is added without a multiplier.
        int i = (nullability == null ? 0 : nullability.hashCode()) * 31;
        int combined = HashCodes.mix(HashCodes.mix((i + (mutability != null ? mutability.hashCode() : 0)) * 31, 31, definitelyNotNull), 31, nullabilityWarning);
        return Boolean.hashCode(mutabilityWarning) + combined;
    }
    @Override
    public final String toString() {
        return "JavaTypeQualifiers(nullability=" + nullability + ", mutability=" + mutability + ", definitelyNotNull=" + definitelyNotNull + ", isNullabilityQualifierForWarning=" + nullabilityWarning + ", isMutabilityQualifierForWarning=" + mutabilityWarning + ")";
    }

    /**
     * Short form that leaves mutability null and both warning flags false.
     */
    public TypeQualifiers(aw3 nullability, boolean definitelyNotNull) {
        this(nullability, null, definitelyNotNull, false, false);
    }
}
