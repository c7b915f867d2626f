/*
 * Holds a ResourceHandler reference, fixed at construction in a public final field.
 */
package unnamed;

public final class DelegateWrapper {
   public final ResourceHandler delegate;

   public DelegateWrapper(ResourceHandler identity, MultiPolicy callback) {
      super();
      this.delegate = identity;
   }
}
