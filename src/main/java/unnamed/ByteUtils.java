/*
 * Static byte helpers: a lenient UTF-8 decoder for a slice of a byte array, a writer that expands
 * chosen bytes of a long into pairs of output bytes through a lookup table, and a thrower for an
 * unexpected character.
 */
package unnamed;

public abstract class ByteUtils {
    /**
     * Decodes bytes from beginIndex up to endIndex. Any malformed, truncated, overlong, surrogate
     * or out-of-range sequence becomes U+FFFD, so bad data never throws; only invalid bounds do.
     */
    public static final String decodeUtf8(byte[] byteArray, int beginIndex, int endIndex) {
        if (beginIndex < 0 || endIndex > byteArray.length || beginIndex > endIndex) {
            throw new IndexOutOfBoundsException("size=" + byteArray.length + " beginIndex=" + beginIndex + " endIndex=" + endIndex);
        }
        int i = beginIndex;
        int j = endIndex - beginIndex;
        // One char per input byte is enough: sequences of one to three bytes yield one char, and
        // four bytes yield at most two.
        char[] charArray = new char[j];
        int k = 0;

        while (i < endIndex) {
            // An arithmetic shift of the sign-extended lead picks the class: -2 after shifting by
            // 5 means 110xxxxx, by 4 means 1110xxxx, by 3 means 11110xxx. Continuation bytes and
            // leads from 0xF8 up fall to the last branch.
            byte lead = byteArray[i];
            if (lead >= 0) {
                charArray[k++] = (char) lead;
                i++;

                // copy the following ASCII run directly
                while (i < endIndex) {
                    byte next = byteArray[i];
                    if (next < 0) {
                        break;
                    }
                    i++;
                    charArray[k++] = (char) next;
                }
            } else if (lead >> 5 == -2) {
                // two-byte sequence
                int second = i + 1;
                if (endIndex <= second) {
                    charArray[k++] = '\ufffd';
                    i += 1;
                } else {
                    byte b1 = byteArray[second];
                    // A bad second byte consumes only the lead, so that byte is examined again as
                    // a new lead.
                    if ((b1 & 0xc0) != 128) {
                        charArray[k++] = '\ufffd';
                        i += 1;
                    } else {
                        // XOR with the sign-extended bytes strips the marker bits in one step.
                        // Example: C3 A9 gives lead << 6 = 0xFFFFF0C0 and b1 ^ 0xF80 = 0xFFFFF029,
                        // whose XOR is 0xE9, 'é'.
                        int codePoint = lead << 6 ^ (b1 ^ 0xf80);
                        // Results under 128 are overlong two-byte forms and become U+FFFD.
                        if (codePoint < 128) {
                            charArray[k++] = '\ufffd';
                        } else {
                            charArray[k++] = (char) codePoint;
                        }
                        i += 2;
                    }
                }
            } else if (lead >> 4 == -2) {
                // three-byte sequence
                int third = i + 2;
                if (endIndex <= third) {
                    charArray[k++] = '\ufffd';
                    int second = i + 1;
                    // For a truncated sequence, one U+FFFD stands for the lead plus any valid
                    // continuation bytes present, which are all skipped together.
                    i += endIndex > second && (byteArray[second] & 0xc0) == 128 ? 2 : 1;
                } else {
                    byte b1 = byteArray[i + 1];
                    if ((b1 & 0xc0) != 128) {
                        charArray[k++] = '\ufffd';
                        i += 1;
                    } else {
                        byte b2 = byteArray[third];
                        if ((b2 & 0xc0) != 128) {
                            charArray[k++] = '\ufffd';
                            i += 2;
                        } else {
                            int codePoint = lead << 12 ^ (b2 ^ 0xfffe1f80 ^ b1 << 6);
                            // Overlong forms below 2048 and the surrogate range 55296 to 57343 are
                            // replaced.
                            if (codePoint < 2048) {
                                charArray[k++] = '\ufffd';
                            } else if (55296 <= codePoint && codePoint < 57344) {
                                charArray[k++] = '\ufffd';
                            } else {
                                charArray[k++] = (char) codePoint;
                            }
                            i += 3;
                        }
                    }
                }
            } else if (lead >> 3 == -2) {
                // four-byte sequence, written as a surrogate pair
                int fourth = i + 3;
                if (endIndex <= fourth) {
                    charArray[k++] = '\ufffd';
                    int second = i + 1;
                    if (endIndex <= second || (byteArray[second] & 0xc0) != 128) {
                        i += 1;
                    } else {
                        int third = i + 2;
                        if (endIndex <= third || (byteArray[third] & 0xc0) != 128) {
                            i += 2;
                        } else {
                            i += 3;
                        }
                    }
                } else {
                    byte b1 = byteArray[i + 1];
                    if ((b1 & 0xc0) != 128) {
                        charArray[k++] = '\ufffd';
                        i += 1;
                    } else {
                        byte b2 = byteArray[i + 2];
                        if ((b2 & 0xc0) != 128) {
                            charArray[k++] = '\ufffd';
                            i += 2;
                        } else {
                            byte b3 = byteArray[fourth];
                            if ((b3 & 0xc0) == 128) {
                                int codePoint = lead << 18 ^ (b3 ^ 0x381f80 ^ b2 << 6 ^ b1 << 12);
                                // Code points above 1114111 or below 65536 are rejected; the rest
                                // become a surrogate pair.
                                if (codePoint > 1114111) {
                                    charArray[k++] = '\ufffd';
                                } else if (55296 <= codePoint && codePoint < 57344) {
                                    charArray[k++] = '\ufffd';
                                } else if (codePoint < 65536) {
                                    charArray[k++] = '\ufffd';
                                } else if (codePoint != 65533) {
                                    // The high surrogate is (cp >>> 10) + 55232 and the low one is
                                    // (cp & 0x3ff) + 56320. For U+1F600 that gives 55357 and
                                    // 56832, the pair D83D DE00.
                                    charArray[k++] = (char) ((codePoint >>> 10) + 55232);
                                    charArray[k++] = (char) ((codePoint & 0x3ff) + 56320);
                                } else {
                                    charArray[k++] = '\ufffd';
                                }
                                i += 4;
                            } else {
                                charArray[k++] = '\ufffd';
                                i += 3;
                            }
                        }
                    }
                }
            } else {
                // Stray continuation bytes and leads from 0xF8 upward map to one U+FFFD each.
                charArray[k++] = '\ufffd';
                ++i;
            }
        }

        Checks.checkBounds(0, k, j);
        return new String(charArray, 0, k);
    }

    /**
     * Walks byte indices o from 7 - bits down to 8 - shift, taking byte o of v counted from the
     * least significant end, so higher bytes come first. Each byte's HEX_PAIRS entry supplies two
     * output bytes, upper half first. Example: bits 0 and shift 8 cover all eight bytes and write
     * 16 bytes from offset. Nothing is written when 7 - bits is below 8 - shift.
     */
    public static final void encodeLongBytes(long v, byte[] out, int offset, int bits, int shift) {
        int i = 8 - shift;

        int o;
        for (o = 7 - bits; o >= i; --o) {
            int n = (int) (v >> (o << 3) & 255L);
            int b = LookupTable.HEX_PAIRS[n];
            out[offset++] = (byte) (b >> 8);
            out[offset++] = (byte) b;
        }
    }

    public static final void throwExpectedCharError(int index, String s, String expected) {
        // Always throws; an index outside s makes charAt throw StringIndexOutOfBoundsException
        // instead while the message is being built.
        throw new IllegalArgumentException("Expected " + expected + " at index " + index + ", but was '" + s.charAt(index) + "'");
    }
}
