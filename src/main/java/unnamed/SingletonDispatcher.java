/*
 * One shared Resolver2 that forwards to a single ContextHolder; resolve discards the delegate's
 * result and always returns UnitValue.INSTANCE.
 */
package unnamed;

public final class SingletonDispatcher implements Resolver2 {
   public static final SingletonDispatcher INSTANCE;
   public final ContextHolder delegate = new ContextHolder();

   static {
      SingletonDispatcher instance = new SingletonDispatcher();
      INSTANCE = instance;
   }

   @Override
   public final ElementDescriptor getContext() {
      return this.delegate.getContext();
   }

   @Override
   public final Object resolve(ConstantValue value) {
      this.delegate.resolve(value);
      return UnitValue.INSTANCE;
   }
}
