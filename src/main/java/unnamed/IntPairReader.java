/*
 * Instruction view reading two values from holder.buffer relative to offset: an unsigned byte at
 * offset + 1 and a short at offset + 2.
 */
package unnamed;

public final class IntPairReader extends BaseInstruction  implements CompositeSource {

	@Override
	public final long getLong() {
		// Widening the int from getSecond keeps its sign.
		return (long) getSecond();
	}

	@Override
	public final int getFirst() {
		return holder.buffer.readUnsignedByte(offset + 1);
	}

	@Override
	public final int getSecond() {
		return holder.buffer.readShort(offset + 2);
	}

	public IntPairReader(BufferHolder2 holder, CodeItem code, int index) {
		super(holder, code, index);
	}
}
