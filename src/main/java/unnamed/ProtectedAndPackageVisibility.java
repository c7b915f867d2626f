/*
 * Singleton visibility that displays as protected with an inline note and normalizes to plain
 * PROTECTED. compareWith ranks it above the two private kinds, below every other kind and
 * incomparable with INTERNAL.
 */
package unnamed;

public final class ProtectedAndPackageVisibility extends VisibilityKind {

	public static final ProtectedAndPackageVisibility PROTECTED_AND_PACKAGE = new ProtectedAndPackageVisibility("protected_and_package", true);

	public ProtectedAndPackageVisibility(String name, boolean isInherited) {
		super(name, isInherited);
	}

	@Override
	public final String displayName() {
		return "protected/*protected and package*/";
	}

	@Override
	public final VisibilityKind normalize() {
		return ProtectedVisibility.PROTECTED;
	}

	@Override
	public final Integer compareWith(VisibilityKind onlyInThisModuleKey) {
		// Returns 0 for itself, null for INTERNAL to mean no ordering, 1 for PRIVATE or
		// PRIVATE_TO_THIS, and -1 for anything else.
		if (this == onlyInThisModuleKey) {
			return 0;
		} else if (onlyInThisModuleKey == InternalVisibility.INTERNAL) {
			return null;
		} else {
			OrderMap order = VisibilityTable.ORDER;
			if (onlyInThisModuleKey != PrivateVisibility.PRIVATE && onlyInThisModuleKey != PrivateThisAccess.PRIVATE_TO_THIS) {
				return -1;
			} else {
				return 1;
			}
		}
	}
}
