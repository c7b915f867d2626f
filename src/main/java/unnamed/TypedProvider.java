/*
 * Holds a mutable provider and reports one shared TypeKey built from this class's own type.
 */
package unnamed;

public final class TypedProvider implements TypedHolder {
    public static final TypeKey TYPE = new TypeKey(Formatter.TYPE_SYSTEM.typeOf(TypedProvider.class));
    public ProviderDelegate provider;

    @Override // unnamed.TypedHolder
    public final TypeKey getType() {
        return TYPE;
    }
}
