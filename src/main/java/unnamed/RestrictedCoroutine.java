/*
 * Coroutine base that rejects a non-null completion whose context is not the empty context, and
 * always reports the empty context as its own.
 */
package unnamed;

public abstract class RestrictedCoroutine extends CoroutineBase {
   public RestrictedCoroutine(Continuation2 completion) {
      super(completion);
      if (completion != null && completion.getContext() != EmptyContext.INSTANCE) {
         Logger3.fail("Coroutines with restricted suspension must have EmptyCoroutineContext");
         throw null;
      }
   }

   @Override
   public final Transformable getContext() {
      return EmptyContext.INSTANCE;
   }
}
