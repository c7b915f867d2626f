/*
 * Supplies an EnumAdapter for enum types and returns null for every other type.
 */
package unnamed;

public class EnumAdapterFactory implements AdapterFactory
{

    @Override
    public Writer2 create(ObjectWriter writer, TypeInfo type) {
        Class next = Enum.class;
        Class<?> found = type.rawType;
        final Class<?> raw = found;
        if (next.isAssignableFrom(raw) && raw != Enum.class)
        {
            // An enum constant with its own body is an anonymous subclass that is not itself an
            // enum, so its superclass, the declaring enum, is used.
            Class<?> rawType = !raw.isEnum() ? raw.getSuperclass() : raw;
            return new EnumAdapter(rawType);
        }
        return null;
    }

}
