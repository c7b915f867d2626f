/*
 * Instruction whose readInt returns the 16-bit value two bytes past its offset in the holder's
 * buffer.
 */
package unnamed;

public final class OffsetReader extends BaseInstruction implements ConfigProvider {
   @Override
   public final int readInt() {
      return this.holder.buffer.readShort(this.offset + 2);
   }

   public OffsetReader(BufferHolder2 holder, CodeItem codeItem, int offset) {
      super(holder, codeItem, offset);
   }
}
