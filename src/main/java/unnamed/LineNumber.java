/*
 * Line-number node whose level and offset both come from the tracker position less 10, floored at
 * 0: level is that amount divided by 15, and offset is its remainder minus 4. resolve measures the
 * jump from the previous LineNumber. It stores small jumps inline through adjustLevel, and large
 * ones in a FrameNode lineTable or in the chunk positions.
 */
package unnamed;

import java.io.IOException;

public final class LineNumber extends BaseNode {

   public LineNumber(Kind kind) {
      super(kind);
   }

   @Override
   public final Kind getKind() {
      return Kind.LINE;
   }

   @Override
   public final int getLevel() {
      int y1 = this.tracker.currentPosition();
      // For example, position 47 gives 37, so the level is 2 and the offset is 37 % 15 - 4 = 3.
      int position = y1 < 10 ? 0 : y1 - 10;

      return position / 15;
   }

   @Override
   public final int getOffset() {
      int y1 = this.tracker.currentPosition();
      int position = y1 < 10 ? 0 : y1 - 10;

      return position % 15 - 4;
   }

   @Override
   public final int getLineNumber() {
      return this.line;
   }

   @Override
   public final int getSourceLine() {
      return this.line;
   }

   @Override
   public final void setLevel(int level) {
      int offset = this.getOffset();
      // Recombines the current offset with the new level; offset 3 and level 2 give 3+4+30=37.
      // Above 245 the level goes to the superclass and only offset+4 is stored.
      int position = offset + 4 + level * 15;

      if (position > 255 - 10) {
         super.setLevel(level);
         position = offset + 4;
      }

      this.setValue(Math.max(position, 0));
   }

   @Override
   public final void adjustLevel(int level) {
      int position = this.getLevel() * 15;
      int offset = position + level + 4;

      // When the sum exceeds 245, level minus 4 goes into the line holder's lineTable, and the
      // value keeps only the level part.
      if (offset > 255 - 10) {
         FrameNode fn = this.findLineHolder();

         fn.lineTable.set(level - 4);
      } else {
         position = offset;
      }

      this.setValue(position);
   }

   public final FrameNode findLineHolder() {
      Chunk chunk;
      FrameNode fn;
      BaseNode node;

      // Takes the node just before this one, skipping a single PadNode, as an existing FrameNode.
      // Otherwise it puts a new SCOPE node into the chunk constants at this index, and returns
      // null when there is no chunk.
      if ((chunk = this.getChunk()) != null) {
         node = chunk.nodeAt(this.index - 1);
         if (node instanceof PadNode) {
            node = chunk.nodeAt(node.index - 1);
         }
         if (node instanceof FrameNode fn2) {
            fn = fn2;
         } else {
            fn = null;
         }
      } else {
         fn = null;
      }

      if (fn != null) {
         return fn;
      }
      if ((chunk = this.getChunk()) != null) {
         Kind kind = Kind.SCOPE;
         int index = this.index;
         BaseNode created = kind.newNode();
         chunk.constants().put(index, created);
         fn = (FrameNode) created;
      }
      return fn;
   }

   @Override
   public final void resolve(Resolver resolver) throws IOException {
      super.resolve(resolver);
      int line = ((ResolverContext) resolver).position;
      Chunk chunk;
      int pline = 0;

      if ((chunk = this.getChunk()) != null) {
         for (int i = this.index - 1; i >= 0; i--) {
            BaseNode node = chunk.nodeAt(i);
            if (node instanceof LineNumber lnn) {
               pline = lnn.line;
               break;
            }
         }
      }

      int diff = line - pline;
      int max = this.getLevel() == 16 ? 1 : 10;
      if (diff < -4 || diff > max) {
         if ((chunk = this.getChunk()) != null) {
            // For the first node, an out-of-range jump is stored in the chunk positions. For any
            // other node it goes to the FrameNode lineTable, and the inline delta is reset to 0.
            if (this.index == 0) {
               chunk.positions.set(line);
               this.adjustLevel(0);
            } else {
               FrameNode fn = this.findLineHolder();
               if (fn != null) {
                  this.adjustLevel(0);
                  fn.lineTable.set(diff);
               }
            }
         }
      } else {
         this.adjustLevel(diff);
      }

      this.line = line;
   }

   @Override
   public final int getStackEffect() {
      return 0;
   }

   @Override
   public final boolean isEquivalent(Node node) {
      if (node == this) {
         return true;
      }
      if (node instanceof LineNumber) {
         BaseNode ln = (LineNumber) node;
         return this.value == ln.value;
      }
      return false;
   }

   @Override
   public final void write(CodeWriter writer) throws IOException {
      if (this.isAttached()) {
         int line = this.line;
         // A line of -1 counts as unset, and nothing is written for it.
         if (line != -1) {
            this.getKind().encoder.encode(writer);
            writer.writeInt(line);
         }
      }
   }

   @Override
   public final String toString() {
      return ".line " + this.line;
   }
}
