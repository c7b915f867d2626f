/*
 * Holds one shared ProviderBox wrapping a ResourceDispatcher created with 24.
 */
package unnamed;

public abstract class DefaultRegistry {
   public static final ProviderBox instance = new ProviderBox(new ResourceDispatcher(24));
}
