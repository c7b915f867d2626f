/*
 * Marks the end of a try block and is identified by its TryNode's start offset. matches and
 * getHashKey both use that offset, so end nodes of blocks starting at the same offset are treated
 * as equal and hash alike.
 */
package unnamed;

public final class TryEndNode extends ReferenceTracker {
   public TryEndNode(TryNode source) {
      super(source);
   }

   @Override
   public final void updateEndLine(int line) {
      TryNode source = this.source;
      // When the source has an ExceptionTable, its range end is adjusted by the difference between
      // the new line and the source's current line; without a table nothing changes.
      int delta = line - source.getLine();
      ExceptionTable table = (ExceptionTable) source.findAttribute(ExceptionTable.class);
      if (table != null) {
         Emitter2.adjust(table.getRange().endOffset, 4, delta);
      }

   }

   @Override
   public final int getKind() {
      return 2;
   }

   @Override
   public final String getLabel() {
      return JsonUtil.joinWithSuffix(source.block.root.getLine(), ":try_end_");
   }

   @Override
   public final boolean matches(Node other) {
      if (other != this) {
         if (other != null) {
            Class otherClass = other.getClass();
            // An exact class comparison rather than instanceof; since the class is final, the two
            // checks accept the same objects.
            if (TryEndNode.class == otherClass) {
               TryNode otherSource = ((TryEndNode) other).source;
               TryNode source = this.source;
               if (source == otherSource || source.getStartOffset() == otherSource.getStartOffset()) {
                  return true;
               }
            }
         }

         return false;
      }

      return true;
   }

   @Override
   public final int getHashKey() {
      return source.getStartOffset();
   }

   @Override
   public final String toString() {
      return this.getLabel();
   }
}
