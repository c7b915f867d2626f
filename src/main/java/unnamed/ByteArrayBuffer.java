/*
 * Byte-array buffer that reads and writes 1-, 2- and 4-byte values and raw byte runs at given
 * offsets, growing its array on demand. A write past the end grows the array to the capacity
 * chosen by alignedCapacity and reports the new length plus 4 to the IntSizeCounter. A write past
 * the end whose data is all zero is dropped instead of growing the array. Reads beyond the end
 * return 0 or null instead of failing.
 */
package unnamed;

public final class ByteArrayBuffer extends CodeBuffer {
    /**
     * Receives the array length plus 4 each time a write grows the array.
     */
    public final IntSizeCounter allocator;

    public ByteArrayBuffer(int i, IntSizeCounter intSizeCounter) {
        super(i, 0);
        allocator = intSizeCounter;
    }

    // Picks the next capacity step for the size plus a 4-byte header, then drops the header again.
    public static int alignedCapacity(int i) {
        int i2 = i + 4;
        int i3 = 16;
        if (i2 > 16) {
            i3 = 28;
            if (i2 > 28) {
                i3 = 32;
                if (i2 > 32) {
                    i3 = 36;
                    if (i2 > 36) {
                        i3 = 48;
                        if (i2 > 48) {
                            i3 = 52;
                            if (i2 > 52) {
                                i3 = 56;
                                if (i2 > 56) {
                                    i3 = 64;
                                    if (i2 > 64) {
                                        // Above 64 the total is rounded up to a multiple of 4. For
                                        // example, i=70 gives 74, which is padded by (4-2)%4=2 to
                                        // 76, so 72 is returned. By contrast, i=10 gives 14, which
                                        // takes the 16 step and returns 12.
                                        i3 = ((4 - (i2 % 4)) % 4) + i2;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return i3 - 4;
    }

    public final int readValue(int i, int i2) {
        byte[] bArr = this.data;
        // A range that reaches past the array returns 0, which is consistent with writeValue
        // skipping zero writes past the end.
        if (bArr.length < i + i2) {
            return 0;
        }
        if (i2 == 1) {
            return readByte(i);
        }
        if (i2 == 2) {
            // Masked so that a 2-byte value comes back in the range 0..65535.
            return readShort(i) & 65535;
        }
        if (i2 == 4) {
            return readInt(i);
        }
        // Any size other than 1, 2 or 4 goes to the error call, and the method then returns 0.
        db2.g(f72.l(i2, "Invalid data size "));
        return 0;
    }

    public final void writeBytes(byte[] bArr, int i, int i2) {
        // An empty source is only used when i2 bytes already fit at offset i; otherwise the call
        // does nothing.
        if (bArr.length != 0 || this.data.length - i >= i2) {
            // The source is normalised to exactly i2 bytes, truncated or zero-padded, so i2=4 with
            // a 2-byte source writes those 2 bytes followed by two zeros.
            if (i2 == 0) {
                bArr = new byte[i2];
            } else if (bArr.length != i2) {
                byte[] bArr2 = new byte[i2];
                System.arraycopy(bArr, 0, bArr2, 0, bArr.length < i2 ? bArr.length : i2);
                bArr = bArr2;
            }
            // An all-zero source that would run past the end returns without growing or writing
            // anything; only data containing a nonzero byte makes the array grow.
            if (this.data.length < bArr.length + i) {
                boolean z = false;
                int i4 = 0;
                while (true) {
                    if (i4 >= bArr.length) {
                        z = true;
                        break;
                    } else if (bArr[i4] != 0) {
                        break;
                    } else {
                        i4++;
                    }
                }
                if (z) {
                    return;
                }
                int alignedCapacity = alignedCapacity(i + bArr.length);
                if (this.data.length < alignedCapacity) {
                    grow(alignedCapacity);
                }
                // The counter is given the new length plus the 4-byte header that alignedCapacity
                // subtracted.
                allocator.setSize(this.data.length + 4);
            }
            byte[] bArr3 = this.data;
            // The copy is clipped to the room left after offset i, and skipped entirely when i
            // lies at or past the end.
            int length = bArr3.length - i;
            if (length > 0) {
                System.arraycopy(bArr, 0, bArr3, i, bArr.length <= length ? bArr.length : length);
            }
        }
    }

    public final void writeValue(int i, int i2, int i3) {
        // Same growth rule as writeBytes: a zero value past the end is skipped rather than growing
        // the array.
        if (this.data.length < i2 + i) {
            if (i3 == 0) {
                return;
            }
            int alignedCapacity = alignedCapacity(i + i2);
            if (this.data.length < alignedCapacity) {
                grow(alignedCapacity);
            }
            allocator.setSize(this.data.length + 4);
        }
        // For each size, the store happens only when the current value differs from i3.
        if (i2 == 1) {
            byte b = (byte) i3;
            byte[] bArr = this.data;
            if (bArr[i] != b) {
                bArr[i] = b;
                return;
            }
            return;
        }
        if (i2 == 2) {
            int i5 = i;
            if (readShort(i5) != i3) {
                writeShort(i5, i3);
                return;
            }
            return;
        }
        if (i2 == 4) {
            int i6 = i;
            if (readInt(i6) != i3) {
                writeInt(i6, i3);
                return;
            }
            return;
        }
        db2.g(f72.l(i2, "Invalid data size "));
    }

    public final byte[] readBytes(int i, int i2) {
        byte[] bArr = this.data;
        int length = bArr.length - i;
        // Returns null when fewer than i2 bytes remain after offset i, or when i is at or beyond
        // the end. For example, a 10-byte array with i=8 and i2=4 gives null.
        if (length < i2 || length <= 0) {
            return null;
        }
        byte[] bArr2 = new byte[i2];
        if (i2 >= 0) {
            System.arraycopy(bArr, i, bArr2, 0, i2);
        }
        return bArr2;
    }
}
