/*
 * Wraps a unidbg backend EventMemHook as the unicorn EventMemHook type, keeping it as delegate.
 */
package unnamed;

import unicorn.EventMemHook;

public final class EventMemHookAdapter implements EventMemHook {
   public final com.github.unidbg.arm.backend.EventMemHook delegate;

   public EventMemHookAdapter(com.github.unidbg.arm.backend.EventMemHook delegate) {
      this.delegate = delegate;
   }
}
