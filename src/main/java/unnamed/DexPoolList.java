/*
 * Read-only indexed view over one of two id tables in a dex buffer: kind 0 is the string id table,
 * any other kind is the type id table. getOffset checks an index against the pool's count and
 * turns it into the table slot's byte offset. getString follows that slot. For strings it decodes
 * the length-prefixed modified UTF-8 data into a thread-local char buffer. For types it reads a
 * string index and resolves it through the pool's string list. get and getNullableString both go
 * through getString, and getNullableString maps index -1 to null.
 */
package unnamed;

public final class DexPoolList extends IndexedList2 {
    public final BufferHolder2 pool;
    public final int kind;

    public DexPoolList(BufferHolder2 pool, int kind) {
        this.kind = kind;
        this.pool = pool;
    }

    public final String getString(int i) {
        int kind = this.kind;
        BufferHolder2 pool = this.pool;
        switch (kind) {
            case 0: {
                int offset = getOffset(i);
                // The string id slot holds the offset of the string data item within the data
                // buffer.
                int stringOffset = pool.dexBuffer.readInt(offset);
                DexBuffer dataBuffer = pool.dataBuffer;
                BufferCursor cursor = new BufferCursor(stringOffset, 6, dataBuffer);
                // The length prefix counts decoded characters, not bytes, so it bounds the loop
                // below while the byte position advances by 1 to 3 per character.
                int remaining = cursor.readLeb128(false);
                byte[] bytes = dataBuffer.bytes;
                int start = dataBuffer.baseOffset + cursor.offset;
                ThreadLocal charBuffer = ModifiedUtf8.charBuffer;
                // The char array is reused per thread and only replaced when it is too short for
                // this string, so a long string leaves a larger buffer behind for later calls.
                char[] chars = (char[]) charBuffer.get();
                if (chars == null || chars.length < remaining) {
                    chars = new char[remaining];
                    charBuffer.set(chars);
                }
                int count = 0;
                int position = start;
                // decode modified UTF-8, one char per iteration
                for (; remaining > 0; remaining--) {
                    byte first = bytes[position];
                    int value = first & 0xff;
                    char c;
                    // The high nibble of the first byte picks the encoding width: 0 to 7 is one
                    // byte, 12 or 13 starts a two-byte sequence, 14 starts a three-byte sequence,
                    // and anything else (a stray continuation byte or a four-byte lead) is
                    // rejected.
                    switch (value >> 4) {
                        case 0:
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                        case 6:
                        case 7:
                            // A raw zero byte is invalid here, because this encoding writes U+0000
                            // as the two bytes C0 80.
                            if (value == 0) {
                                ModifiedUtf8.throwInvalidByte(value, position);
                                throw null;
                            }
                            c = (char) value;
                            position++;
                            break;
                        case 12:
                        case 13: {
                            int next = position + 1;
                            byte second = bytes[next];
                            int secondValue = second & 0xff;
                            // Each continuation byte must match the bit pattern 10xxxxxx, which
                            // the 0xC0 mask tests.
                            if ((second & 0xc0) != 128) {
                                ModifiedUtf8.throwInvalidByte(secondValue, next);
                                throw null;
                            }
                            // For example, C3 A9 gives (0x03 << 6) | 0x29 = 0xE9, which is 'é'.
                            int decoded = (first & 0x1f) << 6 | second & 0x3f;
                            // A two-byte form decoding to 1..127 is an overlong encoding and is
                            // rejected; 0 is allowed because it is how U+0000 is written.
                            if (decoded != 0 && decoded < 128) {
                                ModifiedUtf8.throwInvalidByte(secondValue, next);
                                throw null;
                            }
                            c = (char) decoded;
                            position += 2;
                            break;
                        }
                        case 14: {
                            int next = position + 1;
                            byte second = bytes[next];
                            int secondValue = second & 0xff;
                            if ((second & 0xc0) != 128) {
                                ModifiedUtf8.throwInvalidByte(secondValue, next);
                                throw null;
                            }
                            int last = position + 2;
                            byte third = bytes[last];
                            int thirdValue = third & 0xff;
                            if ((third & 0xc0) != 128) {
                                ModifiedUtf8.throwInvalidByte(thirdValue, last);
                                throw null;
                            }
                            int decoded = (first & 0xf) << 12 | (second & 0x3f) << 6 | third & 0x3f;
                            // A three-byte form must decode to at least 0x800, otherwise it is
                            // overlong.
                            if (decoded < 2048) {
                                ModifiedUtf8.throwInvalidByte(thirdValue, last);
                                throw null;
                            }
                            c = (char) decoded;
                            position += 3;
                            break;
                        }
                        default:
                            ModifiedUtf8.throwInvalidByte(value, position);
                            throw null;
                    }
                    chars[count] = c;
                    count++;
                }
                String s = new String(chars, 0, count);
                cursor.offset += position - start;
                return s;
            }
            default: {
                int offset = getOffset(i);
                // A type id slot holds a string index, which is resolved through the pool's string
                // list.
                return pool.strings.getString(pool.dexBuffer.readInt(offset));
            }
        }
    }

    /**
     * Each id table entry is 4 bytes wide, so string index 3 maps to stringsOffset + 12. An index
     * outside [0, count) throws IndexOutOfBoundsException naming the table.
     */
    public final int getOffset(int i) {
        int kind = this.kind;
        BufferHolder2 pool = this.pool;
        switch (kind) {
            case 0:
                int stringCount = pool.stringCount;
                if (i < 0 || i >= stringCount) {
                    throw new IndexOutOfBoundsException(String.format("Invalid string index %d, not in [0, %d)", Integer.valueOf(i), Integer.valueOf(stringCount)));
                }
                return pool.stringsOffset + (i * 4);
            default:
                int typeCount = pool.typeCount;
                if (i < 0 || i >= typeCount) {
                    throw new IndexOutOfBoundsException(String.format("Invalid type index %d, not in [0, %d)", Integer.valueOf(i), Integer.valueOf(typeCount)));
                }
                return pool.typesOffset + (i * 4);
        }
    }

    @Override
    public final Object get(int i) {
        switch (this.kind) {
            case 0:
                return getString(i);
            default:
                return getString(i);
        }
    }

    @Override
    public final int size() {
        int kind = this.kind;
        BufferHolder2 pool = this.pool;
        switch (kind) {
            case 0:
                return pool.stringCount;
            default:
                return pool.typeCount;
        }
    }

    /**
     * Only -1 stands for no entry and gives null; any other negative index still throws from
     * getOffset.
     */
    public final String getNullableString(int i) {
        int kind = this.kind;
        switch (kind) {
            case 0:
                if (i == -1) {
                    return null;
                }
                return getString(i);
            default:
                if (i == -1) {
                    return null;
                }
                return getString(i);
        }
    }
}
