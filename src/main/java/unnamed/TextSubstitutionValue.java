/*
 * Value that pairs an original text with a substitution, a flag for whether the substitution is
 * shown, and a cached layout. equals compares all four fields, hashCode combines them in the same
 * order, and toString prints each one. substitution, isShowingSubstitution and layoutCache are
 * mutable, so the hash changes when they do.
 */
package unnamed;

public final class TextSubstitutionValue  {
    public final StyledText original;
    public StyledText substitution;
    public boolean isShowingSubstitution;
    public TextLayoutCache layoutCache;

    public TextSubstitutionValue(StyledText original, StyledText substitution) {
        this.original = original;
        this.substitution = substitution;
        this.isShowingSubstitution = false;
        this.layoutCache = null;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TextSubstitutionValue)) {
            return false;
        }
        TextSubstitutionValue textSubstitutionValue = (TextSubstitutionValue) obj;
        return EqualityChecks.areEqual(this.original, textSubstitutionValue.original) && EqualityChecks.areEqual(this.substitution, textSubstitutionValue.substitution) && this.isShowingSubstitution == textSubstitutionValue.isShowingSubstitution && EqualityChecks.areEqual(this.layoutCache, textSubstitutionValue.layoutCache);
    }

    @Override
    public final int hashCode() {
        // original and substitution are dereferenced directly here, so both must be non-null for
        // hashing, while a null layoutCache adds 0.
        int hashCode = this.original.hashCode() * 31;
        int combined = HashCodes.mixBoolean((this.substitution.hashCode() + hashCode) * 31, 31, this.isShowingSubstitution);
        TextLayoutCache layoutCache = this.layoutCache;
        return combined + (layoutCache == null ? 0 : layoutCache.hashCode());
    }

    @Override
    public final String toString() {
        return "TextSubstitutionValue(original=" + this.original + ", substitution=" + this.substitution + ", isShowingSubstitution=" + this.isShowingSubstitution + ", layoutCache=" + this.layoutCache + ")";
    }
}
