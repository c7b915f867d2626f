/*
 * Finds a class by name through the given loader, reads its metadata with ComposeHelpers and wraps
 * it in a TypedHolder; an unknown class or missing metadata gives null.
 */
package unnamed;

public final class TypeLoader {
    public final ClassLoader loader;

    public TypeLoader(ClassLoader loader) {
        this.loader = loader;
    }

    public TypedHolder findType(String typeName) {
        Class<?> cls;
        ClassLoader classLoader = this.loader;
        try {
            // Passing false leaves the class uninitialized, so the lookup runs none of its static
            // initializers.
            cls = Class.forName(typeName, false, classLoader);
        } catch (ClassNotFoundException e) {
            // not visible to this loader
            cls = null;
        }
        if (cls == null) {
            return null;
        }
        ClassMetadata classMetadata = ComposeHelpers.readMetadata(cls);
        if (classMetadata != null) {
            return new TypedHolder(12, classMetadata);
        }
        return null;
    }
}
