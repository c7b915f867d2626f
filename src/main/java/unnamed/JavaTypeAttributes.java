/*
 * Immutable settings describing how a Java type is used: usage, flexibility, raw and
 * annotation-parameter flags, a set of visited type parameters and an optional default type. The
 * five-argument constructor and copy$default take an int mask in which each set bit replaces the
 * matching argument with a default or with the source's field. equals and hashCode ignore
 * visitedTypeParameters, so two attributes that differ only in that set compare equal.
 */
package unnamed;

import java.util.Set;

public final class JavaTypeAttributes {

    public final TypeUsage howThisTypeIsUsed;

    public final TypeFlexibility flexibility;

    public final boolean isRaw;

    public final boolean forAnnotation;

    public final Set visitedTypeParameters;

    public final SimpleTypeRef defaultType;

    // Bits of the mask select which arguments fall back to their defaults.
    public JavaTypeAttributes(TypeUsage usage, boolean raw, boolean forAnnotationParameter, Set set, int mask) {
        // Flexibility is always INFLEXIBLE and defaultType is always null. Bit 4 forces raw to
        // false, bit 8 forces the annotation flag to false, and bit 16 makes the set null. For
        // example, mask 20 (16 + 4) gives raw false and a null set, while the annotation flag is
        // kept.
        this(usage, TypeFlexibility.INFLEXIBLE, (mask & 4) != 0 ? false : raw, (mask & 8) != 0 ? false : forAnnotationParameter, (mask & 16) != 0 ? null : set, null);
    }

    /**
     * Copies the attributes, taking an argument only where its mask bit is clear: bit 2 for
     * flexibility, bit 4 for raw, bit 16 for the visited set and bit 32 for the default type.
     * Usage and the annotation flag always come from the source.
     */
    public static JavaTypeAttributes copy$default(JavaTypeAttributes attributes, TypeFlexibility flexibility, boolean raw, Set set, SimpleTypeRef defaultType, int mask) {
        TypeUsage usage = attributes.howThisTypeIsUsed;
        if ((mask & 2) != 0) {
            flexibility = attributes.flexibility;
        }
        TypeFlexibility newFlexibility = flexibility;
        if ((mask & 4) != 0) {
            raw = attributes.isRaw;
        }
        boolean newRaw = raw;
        boolean newForAnnotation = attributes.forAnnotation;
        if ((mask & 16) != 0) {
            set = attributes.visitedTypeParameters;
        }
        Set newSet = set;
        if ((mask & 32) != 0) {
            defaultType = attributes.defaultType;
        }
        // These getClass calls throw NullPointerException if the source, its usage or the
        // resulting flexibility is null, before anything is constructed.
        attributes.getClass();
        usage.getClass();
        newFlexibility.getClass();
        return new JavaTypeAttributes(usage, newFlexibility, newRaw, newForAnnotation, newSet, defaultType);
    }

    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof JavaTypeAttributes)) {
            return false;
        }
        JavaTypeAttributes other = (JavaTypeAttributes) obj;
        return Objects2.areEqual(other.defaultType, this.defaultType) && other.howThisTypeIsUsed == this.howThisTypeIsUsed && other.flexibility == this.flexibility && other.isRaw == this.isRaw && other.forAnnotation == this.forAnnotation;
    }

    @Override
    public final int hashCode() {
        SimpleTypeRef type = this.defaultType;
        int hashCode = type != null ? type.hashCode() : 0;
        // Each step adds h*31 + h, that is h*32, to the next field's hash, rather than the more
        // common h*31. With a null defaultType, h starts at 0 and usageHash is just
        // usage.hashCode().
        int usageHash = this.howThisTypeIsUsed.hashCode() + (hashCode * 31) + hashCode;
        int flexibilityHash = this.flexibility.hashCode() + (usageHash * 31) + usageHash;
        int i = (flexibilityHash * 31) + (this.isRaw ? 1 : 0) + flexibilityHash;
        return (i * 31) + (this.forAnnotation ? 1 : 0) + i;
    }

    @Override
    public final String toString() {
        return "JavaTypeAttributes(howThisTypeIsUsed=" + this.howThisTypeIsUsed + ", flexibility=" + this.flexibility + ", isRaw=" + this.isRaw
                + ", isForAnnotationParameter=" + this.forAnnotation + ", visitedTypeParameters=" + this.visitedTypeParameters + ", defaultType=" + this.defaultType + ")";
    }

    public JavaTypeAttributes(TypeUsage howThisTypeIsUsed, TypeFlexibility flexibility, boolean isRaw, boolean isForAnnotationParameter, Set set, SimpleTypeRef defaultType) {
        this.howThisTypeIsUsed = howThisTypeIsUsed;
        this.flexibility = flexibility;
        this.isRaw = isRaw;
        this.forAnnotation = isForAnnotationParameter;
        this.visitedTypeParameters = set;
        this.defaultType = defaultType;
    }
}
