/*
 * String-id item whose own bytes hold an int, read and written at offset 0, while the text lives
 * in a linked StringData. That StringData holds the value, its length-prefixed modified UTF-8
 * bytes and a QuotedString key. setString links a StringData on first use and re-encodes only when
 * the text or key changed. Afterwards it calls onKeyChanged when an earlier key differs from the
 * new one. Usage bit 16 is mirrored into the key's hasDescriptor flag by addUsage, clearUsage and
 * onKeyChanged.
 */
package unnamed;

import java.io.IOException;

public final class StringNode extends BaseStringItem implements ValueHolder4, Comparable {
    public StringData data;

    @Override
    public final void setString(ItemParent data) {
        String text;
        // Captured before any change so the final step can tell whether the key changed.
        QuotedString previousKey = getKey();
        StringData stringData = this.data;
        if (stringData == null) {
            stringData = (StringData) getSection(ItemKind.STRING_DATA).createItem();
            // data is read again after createItem; if something else was linked meanwhile, linking
            // fails instead of replacing it.
            StringData linked = this.data;
            if (linked != stringData) {
                if (linked != null) {
                    Logger3.fail("String data already linked");
                    return;
                } else {
                    this.data = stringData;
                    stringData.addUsage(stringData.usage + 1);
                }
            }
        }
        stringData.getClass();
        // A null argument is handled like empty text and is stored as "".
        if (data != null) {
            text = ((QuotedString) data).value;
        } else {
            text = null;
        }
        // Re-encoding happens when the text differs, or when the key is unset even if the text
        // matches.
        if (!stringData.value.equals(text) || stringData.key == null) {
            String normalized = "";
            if (text != null && text.length() != 0) {
                normalized = text;
            }
            stringData.value = normalized;
            int length = normalized.length();
            AbstractSlot slot = stringData.dataBlock;
            // Each char needs at most three bytes; the four extra bytes leave room for the length
            // prefix and the trailing zero.
            slot.setLength((length * 3) + 4, false);
            byte[] buffer = slot.bytes;
            // Writes the char count at the start of the buffer and returns the offset where
            // character bytes begin.
            int z1 = BaseValue.writeLength(length, buffer);
            // modified UTF-8: '\0' is written as two bytes
            for (int i = 0; i < length; i++) {
                char charAt = normalized.charAt(i);
                // Example: 'A' (0x41) gives one byte, 'é' (0xE9) gives 0xC3 0xA9, '\0' gives 0xC0
                // 0x80. '?' is 63, used as a six-bit mask.
                if (charAt != 0 && charAt < 128) {
                    buffer[z1] = (byte) charAt;
                    z1++;
                } else if (charAt < 2048) {
                    buffer[z1] = (byte) (((charAt >> 6) & 31) | 192);
                    buffer[z1 + 1] = (byte) ((charAt & '?') | 128);
                    z1 += 2;
                } else {
                    // Chars from 2048 upward, including each half of a surrogate pair, take three
                    // bytes; '\f' is 12, the shift to the top four bits.
                    buffer[z1] = (byte) (((charAt >> '\f') & 15) | 224);
                    buffer[z1 + 1] = (byte) (((charAt >> 6) & 63) | 128);
                    buffer[z1 + 2] = (byte) ((charAt & '?') | 128);
                    z1 += 3;
                }
            }
            buffer[z1] = 0;
            // The slot is shrunk from the reserved size to the bytes actually written plus the
            // zero terminator.
            slot.setLength(z1 + 1, false);
            if (normalized.length() == 0) {
                // Empty text shares the single QuotedString.EMPTY key.
                stringData.key = QuotedString.EMPTY;
            } else {
                stringData.key = new QuotedString(normalized);
            }
        }
        // No notification when there was no previous key, as on the first assignment.
        if (previousKey != null && !previousKey.equals(getKey())) {
            onKeyChanged(previousKey);
        }
    }

    @Override
    public final int compareTo(Object obj) {
        StringNode stringNode = (StringNode) obj;
        // A null argument makes this node sort before it.
        if (stringNode == null) {
            return -1;
        }
        if (stringNode == this) {
            return 0;
        }
        return ItemComparator.compare(this.data, stringNode.data);
    }

    @Override
    public final int get() {
        return Emitter2.readInt(0, this.bytes);
    }

    @Override
    public final void writeTo(CodeWriter writer) throws IOException {
        StringData stringData = this.data;
        if (stringData != null) {
            stringData.writeTo(writer);
        }
    }

    @Override
    public final void setValue(int value) {
        Emitter2.writeInt(this.bytes, 0, value);
    }

    @Override
    public final void addUsage(int flag) {
        super.addUsage(flag);
        // Flag 16 marks the key as a descriptor.
        if (flag == 16) {
            getKey().hasDescriptor = true;
        }
    }

    @Override
    public final void clearUsage() {
        this.usage = 0;
        QuotedString key = getKey();
        if (key != null) {
            key.hasDescriptor = false;
        }
    }

    @Override
    public final void refresh() {
        StringData stringData = this.data;
        // Stores the data's index in this item, then clears data's usage and passes the old count
        // plus one to addUsage.
        setValue(stringData.getIndex());
        int i = stringData.usage;
        stringData.usage = 0;
        stringData.addUsage(i + 1);
    }

    @Override
    public final String toString() {
        StringData stringData = this.data;
        if (stringData != null) {
            return stringData.toString();
        }
        // Without linked data, the stored index number is shown instead.
        return Integer.toString(get());
    }

    @Override
    public final ItemKind getKind() {
        return ItemKind.STRING_ID;
    }

    @Override
    public final void onUpdated() {
    }

    @Override
    public final QuotedString getKey() {
        StringData stringData = this.data;
        if (stringData != null) {
            return stringData.key;
        }
        return null;
    }

    public final String getString() {
        StringData stringData = this.data;
        if (stringData != null) {
            return stringData.value;
        }
        return null;
    }

    @Override
    public final void onKeyChanged(ItemParent key) {
        super.onKeyChanged(key);
        QuotedString k = getKey();
        if (k != null) {
            // hasDescriptor is recomputed from usage bit 16 for the new key.
            k.hasDescriptor = (this.usage & 16) == 16;
        }
    }

    public StringNode(int extraSize) {
        super(extraSize);
    }
}
