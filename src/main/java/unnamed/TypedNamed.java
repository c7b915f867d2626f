/*
 * Exposes a ResourceProcessor type, a label and a type name.
 */
package unnamed;

public interface TypedNamed {
    ResourceProcessor getType();
    String getLabel();
    String typeName();
}
