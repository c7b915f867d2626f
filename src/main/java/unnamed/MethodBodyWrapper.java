/*
 * Exposes the content of its source as a method body, assuming the source is a ContentHolder whose
 * content is a MethodBody. Both casts fail at call time otherwise.
 */
package unnamed;

public final class MethodBodyWrapper extends Wrapper {
   @Override
   public final MethodBody getBody() {
      MethodBody body = (MethodBody)((ContentHolder)this.source).getContent();
      return body;
   }

   public MethodBodyWrapper(Source source) {
      super(source);
   }
}
