/*
 * Session that forwards writes, readiness, output and closed checks to a wrapped content provider
 * and pairs it with a fixed key. The provider's buffer is read once in the constructor before the
 * provider is opened.
 */
package unnamed;

public final class DelegatingSession implements Session {
   public final WrappedCallable key;
   public final ContentProvider delegate;
   public final TaggedWrapper cachedBuffer;

   public DelegatingSession(WrappedCallable key, ContentProvider delegate) {
      super();
      this.key = key;
      this.delegate = delegate;
      // Captured before open(), and getBuffer keeps returning this same reference rather than
      // asking the provider again.
      this.cachedBuffer = this.delegate.getBuffer();
      delegate.open();
   }

   @Override
   public InvocableElement getKey() {
      return this.key;
   }

   @Override
   public TaggedWrapper getBuffer() {
      return this.cachedBuffer;
   }

   @Override
   public void write(Payload payload) {
      this.delegate.write(payload);
   }

   @Override
   public boolean isReady() {
      return this.delegate.isReady();
   }

   @Override
   public Payload getOutput() {
      return this.delegate.getOutput();
   }

   @Override
   public boolean isClosed() {
      return this.delegate.isClosed();
   }
}
