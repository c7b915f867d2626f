/*
 * Resolves the type of a reference to one enum entry: the class is looked up and kept only if it
 * is of the enum-class kind, and its annotated type is returned.
 */
package unnamed;

public final class EnumEntryReference extends ReferenceBase {

    public final Context3 enumClass;
    public final Dispatcher2 entryName;

    public EnumEntryReference(Context3 enumClass, Dispatcher2 entryName) {
        super(new Pair2(enumClass, entryName));
        this.enumClass = enumClass;
        this.entryName = entryName;
    }

    @Override
    public final ValueType resolveType(Lookup lookup) {
        Context3 enumClass = this.enumClass;
        MethodContext descriptor = ClassLookup.findClass(lookup, enumClass);
        if (descriptor != null) {
            descriptor = ClassUtils.isKind(descriptor, ClassKind.ENUM_CLASS) ? descriptor : null;
            ValueType t;
            if (descriptor != null && (t = descriptor.getAnnotatedType()) != null) {
                return t;
            }
        }
        // Reached when the class is missing, is not an enum class or has no annotated type; the
        // error carries the class text and the entry name.
        return ErrorFactory.create(ErrorType.ERROR_ENUM_TYPE, new String[] {enumClass.toString(), entryName.name});
    }

    @Override
    public final String toString() {
        return enumClass.getFqName() + "." + entryName;
    }
}
