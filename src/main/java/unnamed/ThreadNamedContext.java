/*
 * Node named by the holder found for the current breakpointSlot value. The name counts as missing
 * when none resolves or flagged is set, and toString falls back to the parent's text.
 */
package unnamed;

public final class ThreadNamedContext extends LineAwareNode {
   public ThreadNamedContext(int first, int second) {
      super(first, second);
   }

   public final String currentName() {
      NameHolder holder = findNode(breakpointSlot.get());
      return holder != null ? holder.resolveName() : null;
   }

   @Override
   public final boolean isNameMissing() {
      String name = this.currentName();
      return name == null || flagged;
   }

   @Override
   public final String toString() {
      String name = this.currentName();
      return name != null ? name : super.toString();
   }
}
