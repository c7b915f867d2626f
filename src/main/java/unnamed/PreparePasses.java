/*
 * Declares the shared pass name that identifies the prepare pass.
 */
package unnamed;

public interface PreparePasses {
  PassName PREPARE_PASS = new PassName("PreparePass");
}
