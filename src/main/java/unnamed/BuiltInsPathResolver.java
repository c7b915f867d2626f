/*
 * Holds an extension registry filled with the built-in extensions, together with eleven descriptor
 * objects copied from ExtensionDescriptors, and computes the relative file path of a node's
 * built-ins data. The constructor creates a fresh ExtensionRegistry and passes it to
 * registerExtensions, then copies each static descriptor into a final instance field. INSTANCE is
 * one resolver built when the class initializes, though the public constructor allows more.
 * builtInsFilePath is static and uses none of this instance state.
 */
package unnamed;

public final class BuiltInsPathResolver {
    /**
     * Built during class initialization, so the registration for this shared resolver runs once.
     */
    public static final BuiltInsPathResolver INSTANCE = new BuiltInsPathResolver();
    /**
     * The registry that registerExtensions populated in the constructor; each resolver owns a
     * separate one.
     */
    public final ExtensionRegistry registry;
    public final ExtensionDescriptor classDescriptors;
    public final ExtensionDescriptor packageDescriptors;
    public final ExtensionDescriptor moduleDescriptors;
    public final ExtensionDescriptor annotationDescriptors;
    public final ExtensionDescriptor typeDescriptors;
    public final ExtensionDescriptor functionDescriptors;
    public final ExtensionDescriptor propertyDescriptors;
    public final ExtensionDescriptor constructorDescriptors;
    public final ExtensionDescriptor valueParameters;
    public final ExtensionDescriptor typeParameters;
    public final ExtensionDescriptor memberScopes;

    public BuiltInsPathResolver() {
        // The registry is filled by registerExtensions before it is stored, so the final field
        // never holds an empty registry.
        ExtensionRegistry extensionRegistry = new ExtensionRegistry();
        ExtensionDescriptors.registerExtensions(extensionRegistry);
        // The descriptors are read only after registration has run on the new registry.
        ExtensionDescriptor classDescriptors = ExtensionDescriptors.classDescriptors;
        ExtensionDescriptor packageDescriptors = ExtensionDescriptors.packageDescriptors;
        ExtensionDescriptor moduleDescriptors = ExtensionDescriptors.moduleDescriptors;
        ExtensionDescriptor annotationDescriptors = ExtensionDescriptors.annotationDescriptors;
        ExtensionDescriptor typeDescriptors = ExtensionDescriptors.typeDescriptors;
        ExtensionDescriptor functionDescriptors = ExtensionDescriptors.functionDescriptors;
        ExtensionDescriptor propertyDescriptors = ExtensionDescriptors.propertyDescriptors;
        ExtensionDescriptor constructorDescriptors = ExtensionDescriptors.constructorDescriptors;
        ExtensionDescriptor valueParameters = ExtensionDescriptors.valueParameters;
        ExtensionDescriptor typeParameters = ExtensionDescriptors.typeParameters;
        ExtensionDescriptor memberScopes = ExtensionDescriptors.memberScopes;
        registry = extensionRegistry;
        this.classDescriptors = classDescriptors;
        this.packageDescriptors = packageDescriptors;
        this.moduleDescriptors = moduleDescriptors;
        this.annotationDescriptors = annotationDescriptors;
        this.typeDescriptors = typeDescriptors;
        this.functionDescriptors = functionDescriptors;
        this.propertyDescriptors = propertyDescriptors;
        this.constructorDescriptors = constructorDescriptors;
        this.valueParameters = valueParameters;
        this.typeParameters = typeParameters;
        this.memberScopes = memberScopes;
    }

    /**
     * Builds a path from the qualified name with dots turned into slashes, then a slash and a file
     * name ending in ".kotlin_builtins". A root name uses "default-package" as the file name. Any
     * other name uses its last segment, so "a.b" gives "a/b/" followed by "b"
     * and the suffix.
     */
    public static String builtInsFilePath(Node2 node) {
        StringBuilder builder = new StringBuilder();
        QualifiedName qualifiedName = node.qualifiedName;
        // append returns the same builder, so directory and builder are one object and the file
        // name lands after the trailing slash.
        StringBuilder directory = builder.append(StringHelpers.replaceChar(qualifiedName.value, '.', '/')).append('/');
        String fileName;
        if (qualifiedName.isRoot()) {
            fileName = "default-package";
        } else {
            // lastIndexOf returns -1 when there is no dot, so the substring starts at 0 and the
            // name "kotlin" gives "kotlin/kotlin.kotlin_builtins".
            fileName = qualifiedName.value.substring(qualifiedName.value.lastIndexOf('.') + 1);
        }
        return directory.append(fileName.concat(".kotlin_builtins")).toString();
    }
}
