/*
 * Defines the named access-flag constants and parses runs of flag words from an InstructionReader.
 * Each constant has a bit value and says whether it may appear on a class, a method or a field.
 * The static block builds all nineteen constants, stores them in VALUES and indexes them by name
 * in BY_NAME, which parseFlags uses to recognise words. Some names share a bit: volatile and
 * bridge both use 64, and transient and varargs both use 128. Only the applicability booleans tell
 * those pairs apart.
 */
package unnamed;

import java.util.HashMap;

public final class AccessFlag extends Encoder2 {
   public static final AccessFlag PRIVATE;
   public static final AccessFlag STATIC;
   public static final AccessFlag FINAL;
   public static final AccessFlag CONSTRUCTOR;
   public static final AccessFlag[] VALUES;
   public static final HashMap BY_NAME;
   public final boolean applicableToClass;
   public final boolean applicableToMethod;
   public final boolean applicableToField;

   public AccessFlag(int value, String name, boolean applicableToClass, boolean applicableToMethod, boolean applicableToField) {
      super(value, name);
      this.applicableToClass = applicableToClass;
      this.applicableToMethod = applicableToMethod;
      this.applicableToField = applicableToField;
   }

   // reads space-terminated flag names until a word is not a known flag
   public static AccessFlag[] parseFlags(InstructionReader reader) {
      // Starts empty and gains one entry per recognised word, kept in input order.
      GrowableList found = new GrowableList(0);

      while(true) {
         reader.skipWhitespace();
         int start = reader.position;
         // Byte 32 is a space, so a word is found only if a space follows it; a flag name at the
         // very end of the buffer gives -1 and stops the scan.
         int end = ((ByteSource) reader.buffer).indexOf((byte) 32, start);
         AccessFlag flag;
         if (end < 0) {
            flag = null;
         } else {
            int mark = reader.position;
            // end - mark is the word length, e.g. "static final x" at position 0 gives end 6 and
            // reads "static"; the reader then sits on the space, which the next skipWhitespace
            // consumes.
            String word = reader.readString(end - mark);
            flag = (AccessFlag) BY_NAME.get(word);
            if (flag == null) {
               // rewind to the start of the unknown word
               reader.position = mark;
            }
         }

         if (flag == null) {
            break;
         }

         found.add(flag);
      }

      int count = found.size;
      // With no flags at all it returns null rather than an empty array, and leaves the reader at
      // the first unknown word.
      if (count == 0) {
         return null;
      }
      reader.skipWhitespace();
      return (AccessFlag[]) found.toArray(new AccessFlag[count]);
   }

   /**
    * True when any bit of this flag is set in flags, e.g. STATIC (8) against 25 gives 8 & 25 = 8,
    * so true.
    */
   public final boolean hasFlag(int flags) {
      return (this.value & flags) != 0;
   }

   static {
      AccessFlag publicFlag = new AccessFlag(1, "public", true, true, true);
      PRIVATE = new AccessFlag(2, "private", true, true, true);
      AccessFlag protectedFlag = new AccessFlag(4, "protected", true, true, true);
      STATIC = new AccessFlag(8, "static", true, true, true);
      FINAL = new AccessFlag(16, "final", true, true, true);
      AccessFlag synchronizedFlag = new AccessFlag(32, "synchronized", false, true, false);
      AccessFlag volatileFlag = new AccessFlag(64, "volatile", false, false, true);
      AccessFlag bridgeFlag = new AccessFlag(64, "bridge", false, true, false);
      AccessFlag transientFlag = new AccessFlag(128, "transient", false, false, true);
      AccessFlag varargsFlag = new AccessFlag(128, "varargs", false, true, false);
      AccessFlag nativeFlag = new AccessFlag(256, "native", false, true, false);
      AccessFlag interfaceFlag = new AccessFlag(512, "interface", true, false, false);
      AccessFlag abstractFlag = new AccessFlag(1024, "abstract", true, true, false);
      AccessFlag strictfpFlag = new AccessFlag(2048, "strictfp", false, true, false);
      AccessFlag syntheticFlag = new AccessFlag(4096, "synthetic", true, true, true);
      AccessFlag annotationFlag = new AccessFlag(8192, "annotation", true, false, false);
      AccessFlag enumFlag = new AccessFlag(16384, "enum", true, false, true);
      CONSTRUCTOR = new AccessFlag(65536, "constructor", false, true, false);
      AccessFlag declaredSynchronizedFlag = new AccessFlag(131072, "declared-synchronized", false, true, false);
      VALUES = new AccessFlag[]{publicFlag, PRIVATE, protectedFlag, STATIC, FINAL, synchronizedFlag, volatileFlag, bridgeFlag, transientFlag, varargsFlag, nativeFlag, interfaceFlag, abstractFlag, strictfpFlag, syntheticFlag, annotationFlag, enumFlag, CONSTRUCTOR, declaredSynchronizedFlag};
      BY_NAME = new HashMap();

      // The bound 19 matches VALUES.length, and all names are distinct, so no entry overwrites
      // another.
      for(int i = 0; i < 19; ++i) {
         Encoder2 flag = VALUES[i];
         BY_NAME.put(flag.name, flag);
      }

   }
}
