/*
 * Descriptor that exposes a name in addition to flags and declaration traits.
 */
package unnamed;

public interface NamedDescriptor extends DescriptorBase, FlagsProvider, DeclarationElement {
    String getName();
}
