/*
 * Continuation frame that stores the value it is resumed with and re-enters owner.q, passing
 * itself.
 */
package unnamed;

public final class DeferredValue extends BaseContinuation {
   public Object result;
   public int label;
   public final Dispatcher2 owner;

   public DeferredValue(Dispatcher2 owner, BaseContinuation completion) {
      super(completion);
      this.owner = owner;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      // Sets the top bit of label and keeps its lower bits.
      this.label |= Integer.MIN_VALUE;
      return this.owner.q(this);
   }
}
