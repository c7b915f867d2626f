/*
 * Wraps one instruction in a shared code buffer, located by offset. It reads its operands on
 * demand from the bytes that follow the opcode byte.
 */
package unnamed;

public final class DexInstruction extends BaseInstruction implements InstructionLike2 {

  @Override
  public final ThrowingAction getReference() {
    int referenceKind = this.codeItem.referenceKind;
    BufferHolder2 holder = this.holder;
    // The reference index is the unsigned 16-bit value two bytes past the opcode. The code item's
    // reference kind decides how it is resolved.
    return MiscUtils2.makeReference(holder, referenceKind, holder.buffer.readUnsignedShort(this.offset + 2));
  }

  @Override
  public final int getByteValue() {
    // AppHelpers.extractHighNibble receives the byte after the opcode, and getNibbleValue takes
    // the low four bits of that same byte.
    return AppHelpers.extractHighNibble(this.holder.buffer.peekRelative(this.offset + 1));
  }

  @Override
  public final int getNibbleValue() {
    return this.holder.buffer.peekRelative(this.offset + 1) & 0x0F;
  }

  /**
   * The size reported is the code item's referenceKind, not a value read from the buffer.
   */
  @Override
  public final int getSize() {
    return this.codeItem.referenceKind;
  }

  public DexInstruction(BufferHolder2 holder, CodeItem codeItem, int offset) {
    super(holder, codeItem, offset);
  }
}
