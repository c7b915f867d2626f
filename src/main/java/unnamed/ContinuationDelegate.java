/*
 * Continuation that reports its own context while forwarding every resume to the wrapped delegate,
 * which it also exposes as the caller frame.
 */
package unnamed;

public final class ContinuationDelegate implements Continuation, CoroutineStackFrame {
   public final ContinuationImpl delegate;
   public final Transformable context;

   public ContinuationDelegate(ContinuationImpl delegate, Transformable context) {
      this.delegate = delegate;
      this.context = context;
   }

   @Override
   public Transformable getContext() {
      return this.context;
   }

   @Override
   public CoroutineStackFrame getCallerFrame() {
      return this.delegate;
   }

   @Override
   public void resumeWith(Object result) {
      this.delegate.resumeWith(result);
   }
}
