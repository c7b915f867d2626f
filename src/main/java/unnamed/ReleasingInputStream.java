/*
 * Abstract InputStream wrapper that keeps a limit and can release a wrapped
 * HeaderSkippingInputStream; releasing leaves any other wrapped stream untouched.
 */
package unnamed;

import java.io.InputStream;

public abstract class ReleasingInputStream extends InputStream {
   public final int limit;
   public final InputStream wrapped;

   public ReleasingInputStream(InputStream wrapped, int limit) {
      this.wrapped = wrapped;
      this.limit = limit;
   }

   public final void releaseSource() {
      InputStream wrapped = this.wrapped;
      if(wrapped instanceof HeaderSkippingInputStream) {
         HeaderSkippingInputStream headerStream = (HeaderSkippingInputStream)wrapped;
         // atStart is set before checkEndOfStream runs, so that check sees the reset state.
         headerStream.atStart = true;
         headerStream.checkEndOfStream();
      }

   }
}
