/*
 * Describes a JSON object as a map-kind structure with a fixed serial name that is neither
 * nullable nor annotated. Element descriptor and element index lookups go to an inner key/value
 * descriptor built from the key and value serializers' descriptors. Annotation and optional
 * queries also call that delegate, but then answer with an empty list or false. The element count
 * is always two, matching one key and one value.
 */
package unnamed;

import java.util.List;

public final class JsonObjectDescriptor implements ElementDescriptor {
    public static final JsonObjectDescriptor INSTANCE = new JsonObjectDescriptor();
    public static final String SERIAL_NAME;
    public final KeyValueDescriptor delegate;

    static {
        SERIAL_NAME = "kotlinx.serialization.json.JsonObject";
    }

    public JsonObjectDescriptor() {
        this.delegate = new KeyValueDescriptor(KeySerializer.descriptor, ValueSerializer.descriptor);
    }

    public String getSerialName() {
        return SERIAL_NAME;
    }

    public boolean isNullable() {
        return false;
    }

    public DescriptorKind getKind() {
        return StructureKinds.MAP;
    }

    public List getAnnotations() {
        return EmptyLists.EMPTY;
    }

    public List getElementAnnotations(int index) {
        this.delegate.getElementAnnotations(index);
        return EmptyLists.EMPTY;
    }

    public ElementDescriptor getElementDescriptor(int index) {
        return this.delegate.getElementDescriptor(index);
    }

    public boolean isElementOptional(int index) {
        this.delegate.isElementOptional(index);
        return false;
    }

    public int getElementIndex(String name) {
        return this.delegate.getElementIndex(name);
    }

    // elements are named after their index
    public String getElementName(int index) {
        return String.valueOf(index);
    }

    public int getElementsCount() {
        return 2;
    }

    public void validate() {
    }
}
