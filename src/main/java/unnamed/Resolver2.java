/*
 * Gives an ElementDescriptor context and resolves ConstantValue objects to values.
 */
package unnamed;

public interface Resolver2 {

    ElementDescriptor getContext();

    Object resolve(ConstantValue constantValue);

}
