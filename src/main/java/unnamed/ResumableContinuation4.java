/*
 * A continuation that, when resumed, stores the result, sets the top bit of flags and calls
 * SuspendRunner.run again, passing only itself.
 */
package unnamed;

public final class ResumableContinuation4 extends BaseContinuation {
   public int flags;
   public ScopeToken scope;
   public OwnerToken owner;
   public Object result;

   public ResumableContinuation4(Continuation2 completion) {
      super(completion);
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      this.flags |= Integer.MIN_VALUE;
      return SuspendRunner.run((ScopeToken) null, (OwnerToken) null, this);
   }
}
