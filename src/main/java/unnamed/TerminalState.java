/*
 * Job that attaches to a parent when constructed and marks itself terminal if any ancestor
 * reachable through ParentHandleNode links is terminal. The terminal flag is fixed after
 * construction; the job completes on cancel and finishes either normally with a unit value or
 * exceptionally with a given error.
 */
package unnamed;

public class TerminalState extends JobBase {
   public final boolean terminal;

   public TerminalState(Job2 parent) {
      super(true);
      boolean isTerminal = false;
      // Must run before getParentHandle so the handle reflects the new parent.
      this.attachParent(parent);
      ParentHandle handle = this.getParentHandle();
      JobOwner owner = handle instanceof ParentHandleNode ? (ParentHandleNode)handle : null;
      if (owner != null) {
         JobBase job = owner.getJob();

         // walk up the parent chain until a terminal job is found
         while(true) {
            if (job.isTerminal()) {
               isTerminal = true;
               break;
            }

            // The walk stops at the first handle that is not a ParentHandleNode, so an ancestor
            // beyond a different handle type is never checked.
            ParentHandle nextHandle = job.getParentHandle();
            JobOwner nextOwner = nextHandle instanceof ParentHandleNode ? (ParentHandleNode)nextHandle : null;
            if (nextOwner == null) {
               break;
            }

            job = nextOwner.getJob();
         }
      }

      this.terminal = isTerminal;
   }

   @Override
   public final boolean isTerminal() {
      return this.terminal;
   }

   @Override
   public final boolean completesOnCancel() {
      return true;
   }

   public final void complete() {
      // Completes with the unit value; the boolean from makeCompleting is ignored here, unlike
      // completeExceptionally.
      this.makeCompleting(Unit2.INSTANCE);
   }

   public final boolean completeExceptionally(Throwable error) {
      return this.makeCompleting(new ExceptionalCompletion(error, false));
   }
}
