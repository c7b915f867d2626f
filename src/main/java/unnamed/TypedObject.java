/*
 * Typed object whose type key is one static value built from its class and shared by every
 * instance. The metadata field is mutable and is not read here.
 */
package unnamed;

public final class TypedObject implements Typed {
    public static final TypeKey TYPE = new TypeKey(TypeSystemFactory.TYPE_SYSTEM.classOf(TypedObject.class));

    public ObjectMetadata metadata;

    @Override // unnamed.Typed
    public final TypeKey getType() {
        return TYPE;
    }
}
