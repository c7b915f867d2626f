/*
 * Parses an in-memory class file to tell whether the class carries a marker annotation and to
 * collect the parameter names of one requested method from its LocalVariableTable. The first
 * constructor indexes the constant pool, and scanMethodAttributes then walks the fields, methods
 * and attributes by byte offset, decoding names through readUtf8 and its per-entry cache. The
 * other two constructors reuse the same fields with different types: one writes a length-prefixed
 * table of hidden API flag values, filled by applyHiddenApiFlags and finished by close2, and one
 * holds a provider and a list of states. Each method works only on an instance built by the
 * constructor whose field types it casts to.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public final class ClassFileReader {
   /**
    * Holds the class bytes, the FileSink target or the list of states, depending on the
    * constructor.
    */
   public final Object data;
   /**
    * After parsing, the byte size of the largest UTF8 entry; in the writing mode, the output byte
    * count when the table began.
    */
   public int maxLocals;
   public final Object output;
   public final Object index;
   /**
    * While parsing, enables the class-annotation scan; while writing, records that a non-empty
    * flag set has already been written.
    */
   public boolean flushed;
   /**
    * After parsing, the offset of access_flags just past the constant pool; while writing, the
    * number of empty flag sets not yet emitted.
    */
   public int methodsOffset;

   // Reads the whole class file and records the offset of every constant pool entry
   public ClassFileReader(InputStream is, boolean flushed) throws IOException {
      this.flushed = flushed;

      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      byte[] buffer = new byte[1024];

      int read;
      while ((read = is.read(buffer)) != -1) {
         if (read > 0) baos.write(buffer, 0, read);
      }

      is.close();
      data = baos.toByteArray();
      // constant_pool_count sits at byte 8, after the u4 magic and the two u2 version fields;
      // entry 0 is unused, so the loop starts at 1.
      int entries = readUnsignedShort(8);
      index = new int[entries];
      output = new String[entries];
      int offset = 10;
      int maxSize = 0;

      for (int i = 1; i < entries; i++) {
         ((int[]) index)[i] = offset + 1;
         int tag = ((byte[]) data)[offset];
         int size;
         switch (tag) {
            case 3:
            case 4:
            case 17:
            case 18:
               size = 5;
               break;
            case 5:
            case 6:
               size = 9;
               // Long and double entries take two pool indices, so the next index is skipped and
               // left as 0.
               i++;
               break;
            case 9:
            case 10:
            case 11:
            case 12:
               size = 5;
               break;
            case 15:
               size = 4;
               break;
            default:
               // Three bytes cover the tag plus one u2 index, which fits entries such as class and
               // string; UTF8 entries add their byte length on top.
               size = 3;
               if (tag == 1) {
                  size += readUnsignedShort(((int[]) index)[i]);
                  // Each UTF8 byte decodes to at most one char, so this size is enough for the
                  // decoding buffer used by readUtf8.
                  if (size > maxSize) maxSize = size;
               }
         }

         offset += size;
      }

      maxLocals = maxSize;
      // The walk ends on access_flags, which is where scanMethodAttributes starts.
      methodsOffset = offset;
   }

   // Finds the method described by mve and collects its parameter names from the LocalVariableTable
   public void scanMethodAttributes(MethodVisitorInfo mve) {
      int offset = methodsOffset;
      char[] buf = new char[maxLocals];
      int annotationsOffset;
      annotations:
      {
         if (flushed) {
            // access_flags, this_class and super_class take 6 bytes, then interfaces_count; adding
            // 8 plus two bytes per interface lands pos on fields_count.
            int pos = offset + 8 + readUnsignedShort(offset + 6) * 2;

            // pos trails each member by two bytes, so attributes_count is read at pos + 8 and the
            // first attribute length at pos + 12.
            for (int i = readUnsignedShort(pos); i > 0; --i) {
               for (int j = readUnsignedShort(pos + 8); j > 0; --j) {
                  pos += readInt(pos + 12) + 6;
               }

               pos += 8;
            }

            // The same walk is repeated for methods, leaving pos two bytes before class
            // attributes_count.
            pos += 2;

            for (int i = readUnsignedShort(pos); i > 0; --i) {
               for (int j = readUnsignedShort(pos + 8); j > 0; --j) {
                  pos += readInt(pos + 12) + 6;
               }

               pos += 8;
            }

            annotationsOffset = pos + 2;

            for (int i = readUnsignedShort(annotationsOffset); i > 0; --i) {
               if ("RuntimeVisibleAnnotations".equals(readUtf8(annotationsOffset + 2, buf))) {
                  // annotationsOffset trails the attribute by two bytes, so adding 8 skips the
                  // 6-byte header and lands on num_annotations.
                  annotationsOffset += 8;
                  break annotations;
               }

               annotationsOffset += readInt(annotationsOffset + 4) + 6;
            }
         }

         // Reached when not flushed or when no RuntimeVisibleAnnotations attribute exists; 0 means
         // no annotations to scan.
         annotationsOffset = 0;
      }

      offset += 6;
      // After skipping the interface list, offset points at fields_count.
      offset += readUnsignedShort(offset) * 2 + 2;
      int fieldsStart = offset + 2;
      int pos = fieldsStart;

      // Each field_info has an 8-byte header with attributes_count at +6, and each attribute is a
      // 6-byte header plus its u4 length.
      for (int i = readUnsignedShort(offset); i > 0; --i) {
         int attrCount = readUnsignedShort(pos + 6);
         pos += 8;

         for (; attrCount > 0; --attrCount) {
            pos += readInt(pos + 2) + 6;
         }
      }

      int methodCount = readUnsignedShort(pos);

      for (pos += 2; methodCount > 0; --methodCount) {
         int attrCount = readUnsignedShort(pos + 6);
         pos += 8;

         for (; attrCount > 0; --attrCount) {
            pos += readInt(pos + 2) + 6;
         }
      }

      int classAttrCount = readUnsignedShort(pos);

      for (pos += 2; classAttrCount > 0; --classAttrCount) {
         pos += readInt(pos + 2) + 6;
      }

      // off starts at the first annotation, whose first u2 is the constant pool index of its type
      // descriptor.
      if (annotationsOffset != 0) for (int i = readUnsignedShort(annotationsOffset), off = annotationsOffset + 2; i > 0; --i) {
         String desc = readUtf8(off, buf);
         if (MethodVisitorInfo.MARKER_ATTRIBUTE.equals(desc)) mve.marked = true;
         off = skipAnnotation(off);
      }

      // Walks the fields again from the start, this time to reach each method with its name and
      // descriptor.
      int fc = fieldsStart;

      for (int i = readUnsignedShort(offset); i > 0; --i) {
         int attrCount = readUnsignedShort(fc + 6);
         fc += 8;

         for (; attrCount > 0; --attrCount) {
            fc += readInt(fc + 2) + 6;
         }
      }

      int methodsLeft = readUnsignedShort(fc);

      for (fc += 2; methodsLeft > 0; --methodsLeft) {
         int access = readUnsignedShort(fc);
         String name = readUtf8(fc + 2, buf);
         String desc = readUtf8(fc + 4, buf);
         int attrCount = readUnsignedShort(fc + 6);
         fc += 8;
         int codeAttributeOffset = 0;

         for (; attrCount > 0; --attrCount) {
            String attrName = readUtf8(fc, buf);
            int attrSize = readInt(fc + 2);
            fc += 6;
            if (attrName.equals("Code")) {
               // Points at the Code body (max_stack), past the 6-byte attribute header.
               codeAttributeOffset = fc;
            }

            fc += attrSize;
         }

         Class<?>[] parameterTypes = mve.parameterTypes;

         MethodSignature sig;
         matched:
         {
            // Only the name is checked here; the parameter types are checked below, and once a
            // match sets mve.signature, later methods are skipped.
            if (mve.signature == null && name.equals(mve.name)) {
               char[] methodDescChars = desc.toCharArray();
               int descPos = 1;
               int paramCount = 0;

               // First pass counts parameters: an 'L' type runs to ';', and '[' only prefixes the
               // type that follows, so it adds no count.
               parse:
               while (true) {
                  int next = descPos + 1;
                  char ch = methodDescChars[descPos];
                  if (ch == ')') {
                     TypeDescriptor[] types = new TypeDescriptor[paramCount];
                     int typePos = 1;
                     int typeIndex = 0;

                     while (methodDescChars[typePos] != ')') {
                        TypeDescriptor type = TypeDescriptor.parse(typePos, methodDescChars);
                        types[typeIndex] = type;
                        // Descriptor positions advance by each parsed type's length, with 2 extra
                        // for sort 10.
                        typePos += type.length + (type.sort == 10 ? 2 : 0);
                        ++typeIndex;
                     }

                     int wideParamCount = 0;

                     for (int l = 0; l < paramCount; ++l) {
                        String typeName = types[l].getName();
                        // long and double each take two local variable slots, so they are counted
                        // separately.
                        if (typeName.equals("long") || typeName.equals("double")) ++wideParamCount;
                     }

                     if (paramCount != parameterTypes.length) {
                        break parse;
                     }

                     for (int l = 0; l < paramCount; ++l) {
                        TypeDescriptor type = types[l];
                        String param = parameterTypes[l].getName();
                        String str = type.getName();
                        StringBuilder prefix = new StringBuilder();

                        // Trailing "[]" pairs become '[' prefixes, e.g. "int[][]" becomes "[["
                        // plus the descriptor mapped for "int", and "java.lang.String[]" becomes
                        // "[Ljava.lang.String;".
                        for (; str.endsWith("[]"); str = str.substring(0, str.length() - 2)) {
                           prefix.append('[');
                        }

                        // Array types are compared in the JVM's Class.getName() form
                        if (prefix.length() != 0) {
                           HashMap<String, String> descriptors = MethodVisitorInfo.primitiveDescriptors;
                           if (descriptors.containsKey(str)) {
                              str = prefix.append(descriptors.get(str)).toString();
                           } else {
                              str = prefix.append('L').append(str).append(';').toString();
                           }
                        }

                        if (!str.equals(param)) {
                           break parse;
                        }
                     }

                     // Instance methods keep this in slot 0, so parameters start at slot 1.
                     int firstSlot = !Modifier.isStatic(access)?1:0;
                     int slotCount = paramCount + wideParamCount;
                     sig = new MethodSignature(0);
                     sig.firstSlot = firstSlot;
                     sig.slotCount = slotCount;
                     sig.names = new StringBuilder();
                     sig.nameCount = 0;
                     // With no parameter slots there are no names to wait for, so the signature
                     // counts as having real names from the start.
                     sig.hasRealNames = slotCount == 0;
                     mve.signature = sig;
                     break matched;
                  }

                  if (ch == 'L') {
                     while (true) {
                        descPos = next + 1;
                        if (methodDescChars[next] == ';') {
                           break;
                        }

                        next = descPos;
                     }

                     ++paramCount;
                  } else {
                     if (ch != '[') {
                        ++paramCount;
                     }

                     descPos = next;
                  }
               }
            }

            // Reached when the name differs, the count or a type mismatches, or a signature was
            // already set.
            sig = null;
         }

         int offs = codeAttributeOffset;
         if (sig != null && codeAttributeOffset != 0) {
            // code_length is at +4 of the Code body and the bytecode begins at +8, so this skips
            // to exception_table_length.
            int codeLength = readInt(offs + 4);
            offs = codeAttributeOffset + 8 + codeLength;
            int exceptionCount = readUnsignedShort(offs);

            // Each exception table entry is 8 bytes.
            for (offs += 2; exceptionCount > 0; --exceptionCount) {
               offs += 8;
            }

            int varTableOffset = 0;
            int typeTableOffset = 0;
            int codeAttrCount = readUnsignedShort(offs);

            // Both table offsets skip the 6-byte attribute header and point at the table length.
            for (offs += 2; codeAttrCount > 0; offs += readInt(offs + 2) + 6) {
               String attrDesc = readUtf8(offs, buf);
               if (attrDesc.equals("LocalVariableTable")) {
                  varTableOffset = offs + 6;
               } else if (attrDesc.equals("LocalVariableTypeTable")) {
                  typeTableOffset = offs + 6;
               }

               --codeAttrCount;
            }

            if (varTableOffset != 0) {
               if (typeTableOffset != 0) {
                  int j = 3 * readUnsignedShort(typeTableOffset);
                  typeTableOffset += 2;

                  int[] tableIndices;
                  for (tableIndices = new int[j]; j > 0; typeTableOffset += 10) {
                     tableIndices[j - 1] = typeTableOffset + 6;
                     tableIndices[j - 2] = readUnsignedShort(typeTableOffset + 8);
                     tableIndices[j - 3] = readUnsignedShort(typeTableOffset);
                     j -= 3;
                  }
               }

               codeAttrCount = readUnsignedShort(varTableOffset);

               // Entries are 10 bytes: name_index at +4 and the slot index at +8.
               for (varTableOffset += 2; codeAttrCount > 0; varTableOffset += 10) {
                  int index = readUnsignedShort(varTableOffset + 8);
                  String name2 = readUtf8(varTableOffset + 4, buf);
                  StringBuilder varName = (StringBuilder) sig.names;
                  int firstSlot = sig.firstSlot;
                  // Only parameter slots are kept; e.g. an instance method taking (int, long) has
                  // firstSlot 1 and slotCount 3, so slots 1 to 3 are accepted.
                  if (index >= firstSlot && index < firstSlot + sig.slotCount) {
                     // A name other than the placeholder "arg" plus the running count, such as
                     // "arg0", marks the names as real.
                     if (!name2.equals("arg" + sig.nameCount)) {
                        sig.hasRealNames = true;
                     }

                     // Names build up as ",a,b", each with a leading comma.
                     varName.append(',').append(name2);
                     sig.nameCount++;
                  }

                  --codeAttrCount;
               }
            }
         }
      }
   }

   /**
    * Closes the stream held in index, then writes the number of bytes produced since the table
    * began to a stream from StreamFactory on target; if that write fails, the stream is still
    * closed and any close error is added as suppressed.
    */
   public void close2() throws IOException {
      ((ByteBuffer2) index).close();
      FileSink target = (FileSink) data;
      int start = maxLocals;
      OutputStream stream = StreamFactory.open(target, start);

      try {
         ByteBuffer2.writeLength(stream, ((ByteBuffer2) output).written - start);
      } catch (Throwable e) {
         try {
            stream.close();
         } catch (Throwable suppressed) {
            e.addSuppressed(suppressed);
         }

         throw e;
      }

      stream.close();
   }

   /**
    * Records the output byte count in maxLocals, writes a zero length, opens the index stream on
    * target, then writes size * 4 zero bytes and flushes.
    */
   public ClassFileReader(FileSink target, ByteBuffer2 output, int size) throws IOException {
      flushed = false;
      methodsOffset = 0;
      maxLocals = output.written;
      data = target;
      this.output = output;
      int term = size * 4;
      ByteBuffer2.writeLength(output, 0);
      index = StreamFactory.open(target, output.written);

      for (int i = 0; i < term; i++) {
         output.write(0);
      }

      output.flush();
   }

   /**
    * Reads a big-endian u4; the & 255 masks stop sign extension of each byte.
    */
   public int readInt(int pos) {
      byte[] clazz = (byte[]) data;
      return (clazz[pos] & 255) << 24 | (clazz[pos + 1] & 255) << 16 | (clazz[pos + 2] & 255) << 8 | clazz[pos + 3] & 255;
   }

   // Decodes a modified UTF-8 constant pool string and caches the result
   public String readUtf8(int offset, char[] buf) {
      // offset points at a u2 constant pool index, which also keys the per-instance string cache.
      int index = readUnsignedShort(offset);
      String[] strings = (String[]) output;
      String string = strings[index];
      if (string != null) {
         return string;
      }

      // The stored offset is just past the tag, at the u2 byte length.
      offset = ((int[]) this.index)[index];
      int length = readUnsignedShort(offset);
      int target = offset + length + 2;
      int start = offset + 2;
      byte[] bytes = (byte[]) data;
      int count = 0;
      int state = 0;

      // A small state machine for modified UTF-8: state counts the continuation bytes still
      // expected, and prevResult carries the bits gathered so far.
      for (char prevResult = 0; start < target; ) {
         int ch = bytes[start++];
         switch (state) {
            case 0:
               ch &= 255;
               if (ch < 128) {
                  buf[count++] = (char)ch;
               } else if (ch < 224 && ch > 191) {
                  prevResult = (char)(ch & 31);
                  state = 1;
               } else {
                  // Any other lead byte starts a three-byte sequence and keeps 4 bits.
                  prevResult = (char)(ch & 15);
                  state = 2;
               }
               break;
            case 1:
               buf[count++] = (char)(prevResult << 6 | ch & 63);
               state = 0;
               break;
            case 2:
               prevResult = (char)(prevResult << 6 | ch & 63);
               state = 1;
         }
      }

      // buf must hold at least length chars; the size from the constructor guarantees this for
      // pool strings.
      String newString = new String(buf, 0, count);
      strings[index] = newString;
      return newString;
   }

   /**
    * Reads a big-endian u2 as a value from 0 to 65535.
    */
   public int readUnsignedShort(int pos) {
      byte[] clazz = (byte[]) data;
      return (clazz[pos] & 255) << 8 | clazz[pos + 1] & 255;
   }

   // Returns the offset just past the annotation starting at off.
   private int skipAnnotation(int off) {
      // Skips the u2 type index and reads num_element_value_pairs; each pair starts with a u2 name
      // index, hence off + 2.
      int n = readUnsignedShort(off + 2);
      off += 4;
      for (; n > 0; --n) off = skipElementValue(off + 2);
      return off;
   }

   // Returns the offset just past the element_value starting at off.
   private int skipElementValue(int off) {
      switch (((byte[]) data)[off] & 255) {
         // An enum value is the tag plus two u2 indices, 5 bytes.
         case 'e':
            return off + 5;
         case '@':
            return skipAnnotation(off + 1);
         // An array is the tag, a u2 count, then that many nested values.
         case '[':
            int n = readUnsignedShort(off + 1);
            off += 3;
            for (; n > 0; --n) off = skipElementValue(off);
            return off;
         // Other tags are followed by one u2 index, 3 bytes in all.
         default:
            return off + 3;
      }
   }

   /**
    * Writes one combined flag value per call; empty sets written before the first non-empty one
    * are only counted, then emitted as zeros once a non-empty set arrives.
    */
   public void applyHiddenApiFlags(Set<HiddenApiFlag> flags) throws IOException {
      ByteBuffer2 output = (ByteBuffer2) this.output;
      if (flags.isEmpty()) {
         if (flushed) {
            ByteBuffer2.writeFlag(output, 0);
         } else {
            ++methodsOffset;
         }
      } else {
         if (!flushed) {
            flushed = true;
            ByteBuffer2 index = (ByteBuffer2) this.index;
            // Writes to the index stream the position of the first flag, measured from the table
            // start.
            ByteBuffer2.writeLength(index, output.written - maxLocals);

            for (int i = 0; i < methodsOffset; i++) {
               ByteBuffer2.writeFlag(output, 0);
            }

            methodsOffset = 0;
         }

         int value = 0;
         boolean firstNonCombinable = false;

         // Flag values are summed, e.g. two combinable flags of 1 and 4 give 5; a second
         // non-combinable flag logs an error and returns without writing.
         for (HiddenApiFlag flag : flags) {
            int inc = flag.value;
            if (!flag.combinable) {
               if (firstNonCombinable) {
                  Logger3.error("Cannot combine multiple flags for hidden api restrictions");
                  return;
               }

               firstNonCombinable = true;
            }

            value += inc;
         }

         ByteBuffer2.writeFlag(output, value);
      }
   }

   /**
    * Keeps the provider and states and makes a List array with one slot per state; the array is
    * allocated before the empty check runs.
    */
   public ClassFileReader(PrefetchProvider provider, List states) {
      this.output = provider;
      this.data = states;
      index = new List[states.size()];
      if (states.isEmpty()) {
         Precondition.fail("NestedPrefetchController shouldn't be created with no states");
      }
   }
}
