/*
 * Deserializes a character by asking the decoder for a char, and exposes as its context one
 * primitive descriptor built once in the static initializer.
 */
package unnamed;

public final class CharSerializer implements Resolver2 {
    public static final CharSerializer INSTANCE = new CharSerializer();

    public static final PrimitiveDescriptor descriptor;

    @Override
    public final ElementDescriptor getContext() {
        return descriptor;
    }

    @Override
    public final Object deserialize(ConstantValue decoder) {
        return decoder.asChar();
    }

    static {
        descriptor = new PrimitiveDescriptor("kotlin.Char", PrimitiveType.CHAR);
    }
}
