/*
 * Mutable per-method holder that readMethodList overwrites for each method it emits; toString
 * delegates to entry.
 */
package unnamed;

public final class ReadState {
   public final TableHeader context;
   public MethodReference entry;
   public int accessFlags;
   public InstructionDecoder code;
   public int nameIndex;
   public int descriptorIndex;

   public ReadState(TableHeader context) {
      this.context = context;
   }

   @Override
   public final String toString() {
      return entry.toString();
   }
}
