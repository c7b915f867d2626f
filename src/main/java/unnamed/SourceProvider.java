/*
 * Gives access to the source element tied to an implementing object.
 */
package unnamed;

public interface SourceProvider {

    SourceElement getSourceElement();
}
