/*
 * Decodes one class record: reader is seeked to fixed byte offsets in the record to fetch ints,
 * and table is pointed at a second block of counts and index pairs. readClassHeader gathers a type
 * descriptor, the class name and a type list and hands them to ClassAssembler. readAllMembers
 * walks a varint stream of four counts and then the members themselves, pushing static fields,
 * instance fields, direct methods and virtual methods to two sinks. Every method seeks the shared
 * reader, so the position one call leaves behind is not kept for the next.
 */
package unnamed;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class DexClassReader {
   public final InstructionReader reader;
   public final TableHeader table;

   static {
      LoggerFactory2.getLogger(DexClassReader.class);
   }

   public DexClassReader(InstructionReader reader, TableHeader table) {
      this.reader = reader;
      this.table = table;
   }

   /**
    * Reads the int at offset 16 as a string index and adds a TypeDescriptor unless it resolves to
    * null or empty, then the class name, then the int at offset 20 as the table offset. A
    * typeCount of 0 gives an empty type list; otherwise skip is called with typeCount on the data
    * reader and the next int goes to readTypeList.
    */
   public final ArrayList readClassHeader() {
      ArrayList types = new ArrayList<>();
      InstructionReader reader = this.reader;
      reader.seek(16);
      String descriptor = reader.readString(((ByteBuffer) reader.buffer).getInt());
      if (descriptor != null && !descriptor.isEmpty()) {
         types.add(new TypeDescriptor(descriptor));
      }

      String className = readClassName();
      reader.seek(20);
      int offset = ((ByteBuffer) reader.buffer).getInt();
      TableHeader table = this.table;
      table.setOffset(offset);
      int typeCount = table.typeCount;
      List typeList;
      if (typeCount == 0) {
         typeList = Collections.EMPTY_LIST;
      } else {
         InstructionReader dataReader = (InstructionReader) table.dataReader;
         dataReader.skip(typeCount);
         typeList = table.readTypeList(((ByteBuffer) dataReader.buffer).getInt());
      }

      ClassAssembler.assemble(className, types, typeList);
      return types;
   }

   /**
    * Resolves the int at offset 0 to a name; if that yields null, Failures.fail is called with
    * "Unknown class type" and null is returned should that call return.
    */
   public final String readClassName() {
      InstructionReader reader = this.reader;
      reader.seek(0);
      String name = reader.readStringOrNull(((ByteBuffer) reader.buffer).getInt());
      if (name != null) {
         return name;
      }
      Failures.fail("Unknown class type");
      return null;
   }

   /**
    * Emits count fields through one FieldEntry that is overwritten for each field, so a sink that
    * keeps entries must copy them. For static fields the initial values come from a slice of input
    * advanced by the int at offset 28, where offset 0 means no values.
    */
   public final void readFieldList(MemberSink sink, InstructionReader input, FieldEntry entry, int count, Map annotationIndices, boolean isStatic) {
      InstructionReader reader = this.reader;
      List initialValues;
      if (isStatic) {
         InstructionReader valuesReader = input.slice();
         reader.seek(28);
         int valuesOffset = ((ByteBuffer) reader.buffer).getInt();
         if (valuesOffset == 0) {
            initialValues = Collections.EMPTY_LIST;
         } else {
            valuesReader.skip(valuesOffset);
            initialValues = ValueUtils.readArrayValues(valuesReader, (InstructionReader) table.valueReader);
         }
      } else {
         initialValues = null;
      }

      // Field indices are stored as deltas from the previous entry
      int index = 0;
      for (int i = 0; i < count; i++) {
         index += Dialogs.readVarint(input);
         int accessFlags = Dialogs.readVarint(input);
         reader.readIndexInto(entry, index);
         entry.accessFlags = accessFlags;
         // Fields missing from the map get annotation index 0.
         Integer annotationIndex = (Integer) annotationIndices.get(index);
         entry.annotationIndex = annotationIndex != null ? annotationIndex.intValue() : 0;
         // Only static fields with a position inside the values list get a constant; later static
         // fields and all instance fields get null.
         entry.constantValue = isStatic && i < initialValues.size() ? (EncodedValue) initialValues.get(i) : null;
         sink.accept(entry);
      }
   }

   /**
    * Emits count methods through one ReadState, its MethodReference and one InstructionDecoder,
    * all overwritten per method, so a sink must finish with them before returning. Each method
    * takes three varints from input: index delta, access flags and code offset.
    */
   public final void readMethodList(MemberSink sink, InstructionReader input, ReadState state, int count, Map nameIndices, Map descriptorIndices) {
      InstructionReader reader = this.reader;
      InstructionDecoder decoder = new InstructionDecoder(5, reader.slice());
      // Method indices are stored as deltas from the previous entry
      int index = 0;
      for (int i = 0; i < count; i++) {
         index += Dialogs.readVarint(input);
         int accessFlags = Dialogs.readVarint(input);
         int codeOffset = Dialogs.readVarint(input);
         MethodReference entry = state.entry;
         entry.name = null;
         entry.owner = null;
         entry.returnType = null;
         entry.parameterTypes = null;
         // Dex file id in the upper 16 bits, method index in the lower 16 bits
         entry.accessFlags = (((DexFile2) reader.dexFile).id & 0xffff) << 16 | 0xffff & index;
         entry.index = index;
         entry.reader = reader;
         state.accessFlags = accessFlags;
         // A code offset of 0 means no code; otherwise the shared decoder is moved to that offset.
         if (codeOffset == 0) {
            state.code = null;
         } else {
            decoder.index = index;
            ((InstructionReader) decoder.reader).position = codeOffset;
            state.code = decoder;
         }

         Integer nameIndex = (Integer) nameIndices.get(index);
         state.nameIndex = nameIndex != null ? nameIndex.intValue() : 0;
         Integer descriptorIndex = (Integer) descriptorIndices.get(index);
         state.descriptorIndex = descriptorIndex != null ? descriptorIndex.intValue() : 0;
         sink.accept(state);
      }
   }

   /**
    * Returns at once when the class-data offset at 24 is 0, leaving both sinks' member lists as
    * they were. The four counts and the four member lists below must be read in exactly this order
    * because they share one sequential varint stream.
    */
   public final void readAllMembers(MemberSink fieldSink, MemberSink methodSink) {
      TableHeader table = this.table;
      InstructionReader dataReader = (InstructionReader) table.dataReader;
      InstructionReader reader = this.reader;
      reader.seek(24);
      int classDataOffset = ((ByteBuffer) reader.buffer).getInt();
      if (classDataOffset == 0) {
         return;
      }

      InstructionReader classData = new InstructionReader((DexFile2) reader.dexFile, classDataOffset);
      int staticFieldCount = Dialogs.readVarint(classData);
      int instanceFieldCount = Dialogs.readVarint(classData);
      int directMethodCount = Dialogs.readVarint(classData);
      int virtualMethodCount = Dialogs.readVarint(classData);
      int fieldCount = staticFieldCount + instanceFieldCount;
      // A zero count stores the immutable Collections.EMPTY_LIST; no member of that kind is read
      // in that case.
      fieldSink.members = fieldCount == 0 ? Collections.EMPTY_LIST : new ArrayList<>(fieldCount);
      int methodCount = directMethodCount + virtualMethodCount;
      methodSink.members = methodCount == 0 ? Collections.EMPTY_LIST : new ArrayList<>(methodCount);
      // Re-points the table at the offset stored at 20 so its counts belong to this class before
      // the maps are built.
      reader.seek(20);
      table.setOffset(((ByteBuffer) reader.buffer).getInt());
      Map fieldAnnotations;
      if (table.fieldAnnotationCount == 0) {
         fieldAnnotations = Collections.EMPTY_MAP;
      } else {
         // Pairs of ints (key, value), 8 bytes each, start at byte 16 of the data block; a
         // repeated key keeps its last value.
         dataReader.seek(16);
         ByteBuffer buffer = (ByteBuffer) dataReader.buffer;
         HashMap entries = new HashMap<>(table.fieldAnnotationCount);
         for (int i = 0; i < table.fieldAnnotationCount; i++) {
            int key = buffer.getInt();
            int value = buffer.getInt();
            entries.put(key, value);
         }
         fieldAnnotations = entries;
      }

      FieldEntry field = new FieldEntry(table);
      // The entry's name is set once to the class name and shared by every field emitted.
      field.name = readClassName();
      readFieldList(fieldSink, classData, field, staticFieldCount, fieldAnnotations, true);
      readFieldList(fieldSink, classData, field, instanceFieldCount, fieldAnnotations, false);
      ReadState state = new ReadState(table);
      state.entry = new MethodReference();
      Map nameIndices;
      if (table.methodNameCount == 0) {
         nameIndices = Collections.EMPTY_MAP;
      } else {
         // Method-name pairs follow the field pairs: with 3 field pairs they start at 3 * 8 + 16 =
         // 40.
         dataReader.seek(table.fieldAnnotationCount * 8 + 16);
         ByteBuffer buffer = (ByteBuffer) dataReader.buffer;
         HashMap entries = new HashMap<>(table.methodNameCount);
         for (int i = 0; i < table.methodNameCount; i++) {
            int key = buffer.getInt();
            int value = buffer.getInt();
            entries.put(key, value);
         }
         nameIndices = entries;
      }

      Map descriptorIndices;
      if (table.methodDescriptorCount == 0) {
         descriptorIndices = Collections.EMPTY_MAP;
      } else {
         // Descriptor pairs follow both earlier groups: with 3 field pairs and 2 name pairs they
         // start at 2 * 8 + 40 = 56.
         int base = table.fieldAnnotationCount * 8 + 16;
         dataReader.seek(table.methodNameCount * 8 + base);
         ByteBuffer buffer = (ByteBuffer) dataReader.buffer;
         HashMap entries = new HashMap<>(table.methodDescriptorCount);
         for (int i = 0; i < table.methodDescriptorCount; i++) {
            int key = buffer.getInt();
            int value = buffer.getInt();
            entries.put(key, value);
         }
         descriptorIndices = entries;
      }

      readMethodList(methodSink, classData, state, directMethodCount, nameIndices, descriptorIndices);
      readMethodList(methodSink, classData, state, virtualMethodCount, nameIndices, descriptorIndices);
   }

   @Override
   public final String toString() {
      // Seeks the shared reader to offset 0 as a side effect and fails the same way readClassName
      // does.
      return readClassName();
   }
}
