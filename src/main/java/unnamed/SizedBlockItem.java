/*
 * Reads and sizes a size-prefixed block in one of two modes, chosen by the constructor. Mode 0
 * keeps a ChunkType header plus a length marker as children and reads through chunk headers. Mode
 * 1 keeps a 4-byte int or a LongSizeCounter size child in front of the other children. writeBlock
 * loads the children from a slice of the block's size and then skips that size in the outer
 * context. computeSize writes current lengths back into the header or the size child.
 */
package unnamed;

public abstract class SizedBlockItem extends Node {
  public final Emitter2 content;
  public final int mode;

  public SizedBlockItem(ChunkType meta, int childCount) {
    this.mode = 0;
    // Two children beyond childCount are reserved for the header and the length marker.
    super(childCount + 2);
    this.content = meta;
    Marker length = new Marker();
    addChild(meta);
    addChild(length);
  }

  public SizedBlockItem(int childCount, boolean longSize) {
    this.mode = 1;
    // One child beyond childCount is reserved for the size field.
    super(childCount + 1);
    this.content = longSize ? new LongSizeCounter() : new ByteBackedInt(4, 0);
    addChild(this.content);
  }

  @Override
  public void writeBlock(ReadContext out) {
    switch (this.mode) {
      case 0: {
        // Mode 0 checks the chunk before reading its body. The outer context is advanced by the
        // chunk's size only after the children have read from the slice.
        Chunk chunk = Chunk.read(out);
        this.checkChunk(chunk);
        ReadContext block = out.slice(chunk.header.size);
        super.writeBlock(block);
        out.skip(chunk.header.size);
        block.close();
        this.onBlockEnd();
        return;
      }

      default: {
        // In mode 1, an input with nothing remaining reads nothing and calls no hook.
        if (out.hasRemaining()) {
          Emitter2 sizeHolder = (AbstractSlot) this.content;
          sizeHolder.load(out);
          // The size is narrowed to int. A zero or negative size skips the children and reports 0
          // to onSizeKnown.
          int blockSize = (int) this.getStoredSize();
          if (blockSize > 0) {
            this.onSizeKnown(blockSize);
            ReadContext block = out.slice(blockSize);
            Emitter2[] objArray = this.children;
            int index = 0;
            int length = objArray.length;
            while (index < length) {
              Emitter2 child = objArray[index];
              // The size child was already loaded from out, so it is skipped when loading from the
              // slice.
              if (child != sizeHolder) {
                child.load(block);
              }
              index += 1;
            }
            out.skip(blockSize);
          } else {
            this.onSizeKnown(0);
          }
        }
        return;
      }
    }
  }

  /**
   * Called after the chunk's type and length fields have been updated.
   */
  public abstract void finishBlock();

  @Override
  public final void computeSize() {
    int mode = this.mode;
    Emitter2 content = this.content;
    switch (mode) {
      case 0: {
        ChunkType meta = (ChunkType) content;
        // The type is set to the header's byte length cut to 16 bits. For example, a length of
        // 70000 is stored as 70000 & 0xffff = 4464.
        short type = (short) meta.byteLength();
        meta.type.set(type & 0xffff);
        Emitter2 value = meta.value;
        // The length is updated only when the header has a value, but finishBlock runs either way.
        if (value != null) {
          int valueLength = value.byteLength();
          meta.length.set(valueLength);
        }
        this.finishBlock();
        return;
      }
      default: {
        int totalLength = this.byteLength();
        AbstractSlot sizeSlot = (AbstractSlot) content;
        // The stored size excludes the size field itself. For example, a 20-byte node with a
        // 4-byte ByteBackedInt stores 16.
        long size = totalLength - sizeSlot.byteLength();
        if (sizeSlot instanceof LongSizeCounter) {
          LongSizeCounter counter = (LongSizeCounter) sizeSlot;
          // The long counter is rewritten only when the value changes, keeping value and bytes in
          // step.
          if (size != counter.value) {
            counter.value = size;
            Emitter2.writeLong(size, 0, counter.bytes);
          }
        } else {
          ((ByteBackedInt) sizeSlot).set((int) size);
        }
        return;
      }
    }
  }

  @Override
  public String toString() {
    int mode = this.mode;
    Emitter2 content = this.content;
    switch (mode) {
      case 0:
        ChunkType meta = (ChunkType) content;
        return this.getClass().getSimpleName() + ": " + meta;
      default:
        return "size=" + (AbstractSlot) content;
    }
  }

  public long getStoredSize() {
    AbstractSlot emitter = (AbstractSlot) this.content;
    long size;
    if (emitter instanceof LongSizeCounter) {
      size = ((LongSizeCounter) emitter).value;
    } else {
      // An int size is widened to long so that both kinds of size child return the same type.
      size = ((ByteBackedInt) emitter).get();
    }
    return size;
  }

  public void onSizeKnown(int n) {
  }

  public void onBlockEnd() {
  }

  /**
   * Reports a chunk whose type is 0 or 1 as invalid.
   */
  public void checkChunk(Chunk chunk) {
    int type = chunk.getType();
    if (type != 0 && type != 1) {
      return;
    }
    Preconditions.fail("Invalid chunk: ", chunk);
  }

  /**
   * Runs the inherited block handling.
   */
  public void writeSuper(ReadContext out) {
    // Gives subclasses that override writeBlock a way to reach Node's block handling.
    super.writeBlock(out);
  }
}
