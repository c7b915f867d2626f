/*
 * Continuation that stores the value it is resumed with, sets the sign bit of stateBits, and then
 * passes itself to SuspendIntrinsics.handleResume.
 */
package unnamed;

public final class ResumableCall extends BaseContinuation {
   public int stateBits;
   public ContextHolder2 owner;
   public Object result;

   public ResumableCall(Continuation2 completion) {
      super(completion);
   }

   @Override
   public final Object resume(Object result) {
      this.result = result;
      // Flags the call as being resumed.
      this.stateBits |= Integer.MIN_VALUE;
      return SuspendIntrinsics.handleResume(null, this);
   }
}
