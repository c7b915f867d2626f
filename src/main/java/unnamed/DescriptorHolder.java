/*
 * Type descriptor over a TypeToken2 that adds only a shared DescriptorRegistration of kind HOLDER.
 */
package unnamed;

public final class DescriptorHolder extends AbstractTypeDescriptor
{
    public static final DescriptorRegistration REGISTRATION;

    static {
        final DescriptorKind kind = DescriptorKind.HOLDER;
        REGISTRATION = new DescriptorRegistration(kind);
    }

    public DescriptorHolder(final TypeToken2 typeToken2) {
        super(typeToken2);
    }
}
