/*
 * Dex encoded literal whose primitive kind is chosen by valueType: 0 byte, 1 char, 2 double, 3
 * float, 4 long, and any other value short. The value lives in valueBlock as little-endian bytes,
 * with the value size recorded as the byte count minus one. Doubles and floats are stored with
 * their low-order zero bytes removed, so every reader shifts the stored bits left to rebuild the
 * full pattern. fromSmali fills the block from a parsed smali value, and toString, toHexString and
 * append render it back as smali text.
 */
package unnamed;

import java.io.IOException;

public final class DexLiteral extends EncodedPrimitive {
    public final int valueType;

    /**
     * The constructor maps 1 to char, 2 to double, 3 to float, 4 to long and 5 to short; any other
     * code gives a byte kind.
     */
    public DexLiteral(int i) {
        super(i == 1 ? ValueKind.CHAR : i == 2 ? ValueKind.DOUBLE : i == 3 ? ValueKind.FLOAT : i == 4 ? ValueKind.LONG : i == 5 ? ValueKind.SHORT : ValueKind.BYTE);
        this.valueType = i;
    }

    @Override
    public String toString() {
        switch (this.valueType) {
            case 1: {
                // Only the low 16 bits of the stored value form the char, which is then escaped as
                // smali char text.
                char value = (char) (((NumberBlock) this.valueBlock).readLong() & 0xffffL);
                StringBuilder sb = new StringBuilder();
                try {
                    CharEscaper.appendEscaped(sb, value);
                } catch (IOException ignored) {
                }
                return sb.toString();
            }
            case 2: {
                String hex = toHexString();
                // Restores the trimmed low bytes. For example, 1.0 is stored as the two bytes of
                // 0x3FF0 with size 1, and shifting by (7 - 1) * 8 = 48 bits gives
                // 0x3FF0000000000000, which is 1.0 again.
                return hex + " # " + Double.longBitsToDouble(((NumberBlock) this.valueBlock).readLong() << ((7 - getValueSize()) * 8));
            }
            case 3: {
                String hex = toHexString();
                // Same restoration for floats: 1.0f is stored as 0x3F80 with size 1, and shifting
                // by (3 - 1) * 8 = 16 bits gives 0x3F800000.
                return hex + " # " + Float.intBitsToFloat((int) (((NumberBlock) this.valueBlock).readLong() << ((3 - getValueSize()) * 8)));
            }
            case 4:
                // Long literals show the hex form followed by the decimal value after a " # "
                // marker.
                return toHexString() + " # " + getLongValue();
            default:
                return super.toString();
        }
    }

    @Override
    public final String toHexString() {
        switch (this.valueType) {
            case 0:
                // The byte, char, long and short hex forms each carry the suffix letter seen here
                // (t, C, L, S).
                return MiscUtils2.toHex((byte) getLongValue()).concat("t");
            case 1:
                return MiscUtils2.toHex((char) (((NumberBlock) this.valueBlock).readLong() & 0xffffL)).concat("C");
            case 2: {
                // Shifts the stored bits back to a full 64-bit pattern before padding, as in
                // toString.
                int shift = (7 - getValueSize()) * 8;
                return MiscUtils2.toHexPadded(8, ((NumberBlock) this.valueBlock).readLong() << shift).concat("L");
            }
            case 3: {
                long bits = ((NumberBlock) this.valueBlock).readLong();
                return MiscUtils2.toHexPadded(getValueSize(), bits).concat("L");
            }
            case 4: {
                long value = getLongValue();
                String prefix;
                // A negative long is printed as its magnitude after a "-0x" prefix, so -16 becomes
                // -0x followed by the hex digits of 16.
                if (value < 0L) {
                    value = -value;
                    prefix = "-0x";
                } else {
                    prefix = "0x";
                }
                return MiscUtils2.toHexPrefixed(value, 1, prefix).concat("L");
            }
            default:
                return MiscUtils2.toHex((short) getLongValue()).concat("S");
        }
    }

    @Override
    public final ParameterRef getSmaliType() {
        switch (this.valueType) {
            case 0:
                return ParameterRef.BYTE;
            case 1:
                return ParameterRef.CHAR;
            case 2:
                return ParameterRef.DOUBLE;
            case 3:
                return ParameterRef.FLOAT;
            case 4:
                return ParameterRef.LONG;
            default:
                return ParameterRef.SHORT;
        }
    }

    @Override
    public final ValueKind getValueKind() {
        switch (this.valueType) {
            case 0:
                return ValueKind.BYTE;
            case 1:
                return ValueKind.CHAR;
            case 2:
                return ValueKind.DOUBLE;
            case 3:
                return ValueKind.FLOAT;
            case 4:
                return ValueKind.LONG;
            default:
                return ValueKind.SHORT;
        }
    }

    @Override
    public void append(CodeWriter codeWriter) throws IOException {
        switch (this.valueType) {
            case 1: {
                char value = (char) (((NumberBlock) this.valueBlock).readLong() & 0xffffL);
                CharEscaper.appendEscaped(codeWriter, value);
                return;
            }
            case 2: {
                double longBitsToDouble = Double.longBitsToDouble(((NumberBlock) this.valueBlock).readLong() << ((7 - getValueSize()) * 8));
                // getClass rejects a null writer with NullPointerException before anything is
                // written.
                codeWriter.getClass();
                codeWriter.writeText(Double.toString(longBitsToDouble));
                return;
            }
            case 3: {
                float intBitsToFloat = Float.intBitsToFloat((int) (((NumberBlock) this.valueBlock).readLong() << ((3 - getValueSize()) * 8)));
                codeWriter.getClass();
                codeWriter.writeText(Float.toString(intBitsToFloat));
                // The trailing 'f' marks the number as a float in the smali text.
                codeWriter.writeChar('f');
                return;
            }
            case 4:
                super.append(codeWriter);
                // Long literals are written in the base form, followed by a comment holding the
                // decimal value.
                codeWriter.writeComment(Long.toString(getLongValue()));
                return;
            default:
                super.append(codeWriter);
        }
    }

    @Override
    public final void fromSmali(SmaliValue smaliValue) {
        switch (this.valueType) {
            case 0: {
                byte b = ((SmaliByteValue) smaliValue).value;
                ByteArrayBlock byteArrayBlock = (NumberBlock) this.valueBlock;
                // A byte always takes one byte, so the value size becomes 1 - 1 = 0.
                byteArrayBlock.setSize(1, false);
                byteArrayBlock.bytes[0] = b;
                setValueSize(byteArrayBlock.getByteCount() - 1);
                return;
            }
            case 1: {
                // The char is masked to its unsigned 16-bit range before writing, so a char such
                // as 0xFFFF is written as 65535 and not as a negative number.
                long value = ((SmaliCharValue) smaliValue).value & 0xffff;
                NumberBlock numberBlock = (NumberBlock) this.valueBlock;
                numberBlock.writeUnsigned(value);
                setValueSize(numberBlock.getByteCount() - 1);
                return;
            }
            case 2: {
                long doubleToLongBits = Double.doubleToLongBits(((SmaliDoubleValue) smaliValue).value);
                // drop trailing zero bytes, keeping at least one
                int trimmed = 0;
                // At most 7 bytes are dropped, so at least one byte is always stored. For 0.0
                // every byte is zero, so 7 are dropped and a single zero byte remains.
                while (trimmed < 7 && (255 & doubleToLongBits) == 0) {
                    doubleToLongBits >>>= 8;
                    trimmed++;
                }
                int length = 8 - trimmed;
                ByteArrayBlock byteArrayBlock = (NumberBlock) this.valueBlock;
                byteArrayBlock.setSize(length, false);
                BaseValue.writeLittleEndian(doubleToLongBits, length, byteArrayBlock.bytes);
                setValueSize(byteArrayBlock.getByteCount() - 1);
                return;
            }
            case 3: {
                int floatToIntBits = Float.floatToIntBits(((SmaliFloatValue) smaliValue).value);
                // drop trailing zero bytes, keeping at least one
                int trimmed = 0;
                // At most 3 low zero bytes are dropped from a float, so at least one byte is
                // always stored.
                while (trimmed < 3 && (floatToIntBits & 255) == 0) {
                    floatToIntBits >>>= 8;
                    trimmed++;
                }
                // Masking to 32 bits stops a negative int from sign-extending into the long when
                // no bytes were trimmed. For example, 0xBF800001 stays 0x00000000BF800001.
                long bits = floatToIntBits & 0xffffffffL;
                int length = 4 - trimmed;
                ByteArrayBlock byteArrayBlock = (NumberBlock) this.valueBlock;
                byteArrayBlock.setSize(length, false);
                BaseValue.writeLittleEndian(bits, length, byteArrayBlock.bytes);
                setValueSize(byteArrayBlock.getByteCount() - 1);
                return;
            }
            case 4: {
                long value = ((SmaliLongValue) smaliValue).value;
                // A negative long that fits in an int, such as -5, is stored through setIntValue.
                // Larger negative and all non-negative values are written as a long, with the sign
                // flag passed along.
                if (value < 0L) {
                    int intValue = (int) value;
                    if (intValue == value) {
                        setIntValue(intValue);
                        return;
                    }
                }
                NumberBlock numberBlock = (NumberBlock) this.valueBlock;
                numberBlock.writeLong(value, value < 0L);
                setValueSize(numberBlock.getByteCount() - 1);
                return;
            }
            default:
                // Every code other than 0 through 4 is treated as a short.
                setShortValue(((SmaliShortValue) smaliValue).value);
        }
    }
}
