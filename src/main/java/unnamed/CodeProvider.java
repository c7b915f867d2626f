/*
 * Implementers hand over their CodeBody through this single accessor.
 */
package unnamed;

public interface CodeProvider {

  CodeBody getCode();
}
