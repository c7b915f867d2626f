/*
 * Describes an item that reports its name, type and description as strings.
 */
package unnamed;

public interface NamedTyped {

    String getDescription();
    String getName();
    String getType();


}
