/*
 * Stores an enum as a bit field inside an int flags word. The constructor sizes the field to fit
 * the largest entry index, and decodeEntry reads the field's bits back and maps them to an entry.
 */
package unnamed;

public final class EnumFlagField extends FlagField {

   public final FlagEnumEntry[] entries;

   /**
    * Scans from bit 31 down for the highest set bit of length - 1. With 5 entries that value is 4,
    * whose highest set bit is bit 2, giving 3 bits. A single entry still gets 1 bit.
    */
   private static int computeBitWidth(FlagEnumEntry[] enumEntries) {
      if (enumEntries == null) {
         Preconditions.throwNullArgument("Argument for @NotNull parameter 'enumEntries' of kotlin/reflect/jvm/internal/impl/metadata/deserialization/Flags$EnumLiteFlagField.bitWidth must not be null");
         throw null;
      }

      int index = 31;
      int maxOrdinal = enumEntries.length - 1;
      if (maxOrdinal != 0) {
         while (-1 < index) {
            if ((maxOrdinal & (1 << index)) != 0) {
               return index + 1;
            } else {
               index--;
            }
         }
         Preconditions.throwWithValue("Empty enum: ", enumEntries.getClass());
         throw null;
      } else {
         return 1;
      }
   }

   public EnumFlagField(int index, FlagEnumEntry[] enumEntries) {
      super(index, computeBitWidth(enumEntries), 0, (byte) 0);
      this.entries = enumEntries;
   }

   /** Returns the entry whose number equals this field's bits in the given flags, or null. */
   @Override
   public final Object decodeEntry(int flags) {
      int mask = (1 << bitWidth) - 1;
      int shift = offset;
      // With width 3 and offset 2, flags 0b10100 mask to 0b10100 and shift down to 5.
      int maskedValue = (flags & (mask << shift)) >> shift;
      for (FlagEnumEntry enumEntry : entries) {
         if (enumEntry.getNumber() == maskedValue) {
            return enumEntry;
         }
      }
      return null;
   }
}
