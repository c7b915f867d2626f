/*
 * Decodes one Dalvik bytecode instruction per call, starting at the cursor's position within a
 * method's code range. It reads the opcode and resolves it to a CodeItem, treating the three
 * payload pseudo-opcodes specially. It then builds the wrapper class matching the item's format,
 * and advances the cursor by the instruction's length. The return is null in three cases: the
 * range is exhausted, the format is unknown, or the instruction runs past the end. Only exhaustion
 * sets state to 3.
 */
package unnamed;

public final class InstructionDecoder extends InstructionReaderBase {

  /**
   * Supplies the end bound and the source reader, whose holder owns the opcode table and data
   * buffer.
   */
  public final IndexedRange range;

  @Override
  public final Object decodeInstruction(DecodeCursor cursor) {
    int pos = cursor.position;
    IndexedRange range = this.range;
    int end = range.end;
    InstructionReader source = range.source;
    // Exhaustion leaves the cursor where it is and is signalled only through state 3 and a null
    // return.
    if (pos >= end) {
      this.state = 3;
      return null;
    }
    BufferHolder2 holder = (BufferHolder2) source.holder;
    ByteBufferStream buffer = (ByteBufferStream) cursor.buffer;
    int opcodeIndex = buffer.readUnsignedByte(pos);
    // A zero first byte is re-read as a full 16-bit unit. Two zero bytes still give 0 and index
    // the table normally, while payload headers become 256, 512 or 768.
    if (opcodeIndex == 0) {
      opcodeIndex = buffer.readUnsignedShort(cursor.position);
    }
    OpcodeTable opcodes = holder.opcodes;
    CodeItem codeItem;
    // payload pseudo-opcodes are keyed by their full 16-bit value
    if (opcodeIndex == 256) {
      codeItem = CodeItem.PACKED_SWITCH_PAYLOAD;
    }
    else if (opcodeIndex == 512) {
      codeItem = CodeItem.SPARSE_SWITCH_PAYLOAD;
    }
    else if (opcodeIndex == 768) {
      codeItem = CodeItem.ARRAY_PAYLOAD;
    }
    else if (opcodeIndex >= 0) {
      // An index past the end of the table gives null, so the unit is decoded as a NOP below. For
      // example, index 300 against a 256-entry table does this.
      CodeItem[] byValue = (CodeItem[]) opcodes.byValue;
      codeItem = opcodeIndex < byValue.length ? byValue[opcodeIndex] : null;
    }
    else {
      codeItem = null;
    }
    // Converts the cursor position into an offset from the data start. Example: position 10,
    // buffer base 100, data buffer base 0 and dataStart 80 give offset 30.
    int offset = cursor.position + buffer.baseOffset - holder.dataBuffer.baseOffset - holder.dataStart();
    InstructionLike3 ret;
    // Decoding a unknown opcode as a NOP keeps the stream advancing instead of stopping at that
    // opcode.
    if (codeItem == null) {
      ret = new NopInstruction(holder, CodeItem.NOP, offset);
    }
    else {
      Format format = codeItem.format;
      // The format's ordinal picks the wrapper class. Formats 33 to 35 build their wrappers from
      // the holder and offset alone, without the code item.
      switch (format.ordinal()) {
        case 0: {
          ret = new DecodedInstruction0(holder, codeItem, offset);
          break;
        }
        case 1: {
          ret = new InstructionWithFormat(holder, codeItem, offset);
          break;
        }
        case 2: {
          ret = new DecodedInstruction2(holder, codeItem, offset);
          break;
        }
        case 3: {
          ret = new DecodedInstruction3(holder, codeItem, offset);
          break;
        }
        case 4: {
          ret = new DecodedInstruction4(holder, codeItem, offset);
          break;
        }
        case 5: {
          ret = new DecodedInstruction5(holder, codeItem, offset);
          break;
        }
        case 6: {
          ret = new OffsetReader(holder, codeItem, offset);
          break;
        }
        case 7: {
          ret = new DecodedInstruction7(holder, codeItem, offset);
          break;
        }
        case 8: {
          ret = new DecodedInstruction8(holder, codeItem, offset);
          break;
        }
        case 9: {
          ret = new DecodedInstruction9(holder, codeItem, offset);
          break;
        }
        case 10: {
          ret = new IntPairReader(holder, codeItem, offset);
          break;
        }
        case 11: {
          ret = new DecodedInstruction11(holder, codeItem, offset);
          break;
        }
        case 12: {
          ret = new DecodedInstruction12(holder, codeItem, offset);
          break;
        }
        case 13: {
          ret = new DexInstruction(holder, codeItem, offset);
          break;
        }
        case 14: {
          ret = new InstructionOperands(holder, codeItem, offset);
          break;
        }
        case 15: {
          ret = new DecodedInstruction15(holder, codeItem, offset);
          break;
        }
        case 16: {
          ret = new DecodedInstruction16(holder, codeItem, offset);
          break;
        }
        case 17: {
          ret = new OffsetItem(holder, codeItem, offset);
          break;
        }
        case 18: {
          ret = new DecodedInstruction18(holder, codeItem, offset);
          break;
        }
        case 19: {
          ret = new IndexedSlot(holder, codeItem, offset);
          break;
        }
        case 20: {
          ret = new DecodedInstruction20(holder, codeItem, offset);
          break;
        }
        case 21: {
          ret = new DecodedInstruction21(holder, codeItem, offset);
          break;
        }
        case 22: {
          ret = new DecodedInstruction22(holder, codeItem, offset);
          break;
        }
        case 23: {
          ret = new ItemHeader(holder, codeItem, offset);
          break;
        }
        case 24: {
          ret = new TypeOperandRef(holder, codeItem, offset);
          break;
        }
        case 25: {
          ret = new DecodedInstruction25(holder, codeItem, offset);
          break;
        }
        case 26: {
          ret = new DecodedInstruction26(holder, codeItem, offset);
          break;
        }
        case 27: {
          ret = new DecodedInstruction27(holder, codeItem, offset);
          break;
        }
        case 28: {
          ret = new DecodedInstruction28(holder, codeItem, offset);
          break;
        }
        case 29: {
          ret = new DecodedInstruction29(holder, codeItem, offset);
          break;
        }
        case 30: {
          ret = new DecodedInstruction30(holder, codeItem, offset);
          break;
        }
        case 31: {
          ret = new DecodedInstruction31(holder, codeItem, offset);
          break;
        }
        case 32: {
          ret = new DecodedInstruction32(holder, codeItem, offset);
          break;
        }
        case 33: {
          ret = new ArrayPayloadInstruction(holder, offset);
          break;
        }
        case 34: {
          ret = new WideFormatInstruction(holder, offset);
          break;
        }
        case 35: {
          ret = new CompactFormatInstruction(holder, offset);
          break;
        }
        // The cursor is not advanced in this case, so a later call reads the same position again.
        default: {
          Log3.report(null, "Unexpected opcode format: %s", new Object[]{
              format.toString()
          });
          return null;
        }
      }
    }
    // Code units are 16 bits, so the byte length is the unit count doubled. For example, 3 units
    // are 6 bytes.
    int byteSize = ret.getCodeUnits() << 1;
    int nextPos = cursor.position + byteSize;
    cursor.position = nextPos;
    // The cursor has already moved. The lower bound rejects a position that wrapped negative.
    // Example: end 100, position 96 and 3 units give 102, so this is logged as truncated. The next
    // call then sees 102 >= 100 and sets state 3.
    if (nextPos <= end && nextPos >= 0) {
      return ret;
    }
    Log3.report(null, "The last instruction in method %s is truncated", new Object[]{
        (MethodDef) source.method
    });
    return null;
  }

  public InstructionDecoder(IndexedRange range, ByteBufferStream buffer, int pos) {
    super(buffer, pos);
    this.range = range;
  }
}
