/*
 * Contract for a constant that converts against an ElementDescriptor, reads out as a string or
 * each primitive, and reports its type; accept dispatches to a Resolver2.
 */
package unnamed;

public interface ConstantValue {
    ConstantValue convert(ElementDescriptor descriptor);
    String asString();
    long asLong();
    int asInt();
    short asShort();
    byte asByte();
    double asDouble();
    float asFloat();
    char asChar();
    boolean asBoolean();
    boolean isDefault();
    TypeDescriptor getType(ElementDescriptor descriptor);

    // Default: lets the resolver read a value from this
    default Object accept(Resolver2 resolver) {
        return resolver.resolve(this);
    }
}
