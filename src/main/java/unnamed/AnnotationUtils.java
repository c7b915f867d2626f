/*
 * Looks up the annotations attribute kept in a type's attribute table. The static block registers
 * the annotations attribute class name with the shared registry and keeps the returned index in
 * annotationsKey. getAnnotations then reads the stored attribute under that key and returns its
 * annotations.
 */
package unnamed;

public abstract class AnnotationUtils {
    static final PropertyRef[] $$delegatedProperties = new PropertyRef[]{new Source3(AnnotationUtils.class, "annotationsAttribute", "getAnnotationsAttribute(Lorg/jetbrains/kotlin/types/TypeAttributes;)Lorg/jetbrains/kotlin/types/AnnotationsTypeAttribute;", 1)};
    public static final AttributeKey annotationsKey;

    static {
        ServiceLocator registry = ApkTable.v;
        ClassMetadata2 type = Formatter.TYPE_SYSTEM.b(AnnotationsAttr.class);
        registry.getClass();

        Object defaultKey = AttributeKey.w;
        String typeName = type.getName();
        typeName.getClass();

        // The registry turns the class name into the index that every later lookup uses.
        int index = registry.l(typeName);

        annotationsKey = new AttributeKey(index, 1);
    }

    public static final FilterableIterable getAnnotations(ApkTable attributes) {
        AnnotationsAttr result;
        FilterableIterable annotations;
        attributes.getClass();

        PropertyRef property = $$delegatedProperties[0];
        AttributeKey key = annotationsKey;
        key.getClass();

        property.getClass();
        result = (AnnotationsAttr) attributes.u.get(key.v);
        if (result != null) {
            annotations = result.a;
            if (annotations != null) {
                return annotations;
            }
        }

        // Reached when nothing is stored under annotationsKey or the stored attribute holds a null
        // list.
        return KeyType.v0;
    }
}
