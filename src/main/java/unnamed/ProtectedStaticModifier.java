/*
 * A single protected-static access modifier that describes itself as plain protected plus an
 * inline comment, and maps package access to PROTECTED.
 */
package unnamed;

public final class ProtectedStaticModifier extends AccessModifier {
    public static final ProtectedStaticModifier PROTECTED_STATIC = new ProtectedStaticModifier("protected_static", true);

    public ProtectedStaticModifier(String name, boolean isLowCase) {
        super(name, isLowCase);
    }

    @Override
    public String getDescription() {
        return "protected/*protected static*/";
    }

    @Override
    public AccessModifier getPackageAccess() {
        return AccessModifiers.PROTECTED;
    }
}
