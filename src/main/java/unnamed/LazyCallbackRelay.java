/*
 * Relay whose callback target is built lazily by a factory bound to this relay. Both set and
 * getHandle read the lazy holder, so the first of them to run triggers construction, and later
 * calls get the value the holder returns.
 */
package unnamed;

public final class LazyCallbackRelay extends BaseRelay implements RelayHandler {
   public final LazyValue callbackLazy;

   public LazyCallbackRelay(Factory2 identity, String quotient, Object formatter, Descriptor config) {
      super(identity, quotient, formatter, config);
      CallbackFactory factory = new CallbackFactory(29, this);
      this.callbackLazy = RouteBuilder.lazy(LazyMode.PUBLICATION, factory);
   }

   @Override
   public final void set(Object a, Object b) {
      ((CallbackTarget) this.callbackLazy.getValue()).call(a, b);
   }

   @Override
   public final CallbackHandle getHandle() {
      return (CallbackTarget) this.callbackLazy.getValue();
   }
}
