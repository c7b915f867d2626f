/*
 * Pairs each unsigned array kind with the class id parsed from its kotlin/ path and resolved once
 * when the enum initialises.
 */
package unnamed;

public enum UnsignedArrayType {
   UBYTEARRAY(ClassIdParser.parse("kotlin/UByteArray", false)),
   USHORTARRAY(ClassIdParser.parse("kotlin/UShortArray", false)),
   UINTARRAY(ClassIdParser.parse("kotlin/UIntArray", false)),
   ULONGARRAY(ClassIdParser.parse("kotlin/ULongArray", false));

   public final Dispatcher2 classId;

   UnsignedArrayType(Context3 id) {
      this.classId = id.resolve();
   }
}
