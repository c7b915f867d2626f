/*
 * Describes a method in a dex file whose owner, name and types are read on demand. Until
 * readLazily runs, only index and reader matter; readLazily reads the method id and proto entries,
 * fills the descriptive fields and clears reader so later calls do nothing. toString shows the
 * access flags in hex while no name is set.
 */
package unnamed;

import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.List;

public final class MethodReference implements ParameterTyped, ReturnTyped {
   public int index;
   public InstructionReader reader;
   public String owner;
   public String name;
   public List parameterTypes;
   public String returnType;
   public int accessFlags;

   // resolves the method id entry on first use
   public final void readLazily() {
      InstructionReader reader = this.reader;
      if (reader != null) {
         int index = this.index;
         DexLayout layout = ((DexFile2)reader.dexFile).layout;
         // Method id entries are 8 bytes wide, so index 5 starts at methodIdsOffset + 40; the
         // owner and proto indices are read as var ints, then the name index as a raw int from the
         // shared buffer.
         reader.seek(index * 8 + layout.methodIdsOffset);
         int ownerIndex = reader.readVarInt();
         int protoIndex = reader.readVarInt();
         ByteBuffer buffer = (ByteBuffer)reader.buffer;
         int nameIndex = buffer.getInt();
         // Proto entries are 12 bytes wide; the first 4 bytes are skipped, then the return type
         // index and the parameter list offset are read.
         reader.seek(protoIndex * 12 + layout.protoIdsOffset);
         reader.skip(4);
         int returnTypeIndex = buffer.getInt();
         int parametersOffset = buffer.getInt();
         List types;
         // An offset of 0 marks a proto with no parameters, giving an empty list without a seek.
         if (parametersOffset == 0) {
            types = Collections.EMPTY_LIST;
         } else {
            reader.seek(parametersOffset);
            types = reader.readIntList();
         }

         this.owner = reader.readStringAt(ownerIndex);
         this.name = reader.readTypeAt(nameIndex);
         this.returnType = reader.readStringAt(returnTypeIndex);
         this.parameterTypes = types;
         this.reader = null;
      }

   }

   @Override
   public final List getParameterTypes() {
      return this.parameterTypes;
   }

   @Override
   public final String getReturnType() {
      return this.returnType;
   }

   @Override
   public final String toString() {
      String name = this.name;
      if (name == null) {
         return Integer.toHexString(this.accessFlags);
      } else {
         String owner = this.owner;
         String params = TextUtil.listToString(this.parameterTypes);
         String returnType = this.returnType;
         return StringConcat.concat(new StringBuilder().append(owner).append("->").append(name).append("(").append(params), ")", returnType);
      }
   }
}
