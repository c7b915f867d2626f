/*
 * Function that resolves a DynamicEntryInfo key against a byte array and a SectionHeader. The
 * constructor's argument order sets the mode: (byte[], SectionHeader) gives kind 0, which hands
 * off to SectionReader.readEntry. (SectionHeader, byte[]) gives kind 1, which reads a
 * zero-terminated string. Keys must be DynamicEntryInfo or the cast throws.
 */
package unnamed;

public final class StringTableEntry
    implements Invokable
{

    public final byte[] data;
    public final SectionHeader location;
    public final int kind;

    public StringTableEntry(SectionHeader location, byte[] data) {
        this.kind = 1;
        this.location = location;
        this.data = data;
    }

    public StringTableEntry(byte[] data, SectionHeader location) {
        this.kind = 0;
        this.data = data;
        this.location = location;
    }

    @Override
    public Object apply(Object key) {
        switch(kind) {
            case 0 -> {
                return SectionReader.readEntry(data, location, ((DynamicEntryInfo)key).value);
            }
            default -> {
                // Reads a zero-terminated string starting at the section offset plus the entry value
                int offset = (int)(location.offset + ((DynamicEntryInfo)key).value);
                // The sum is cast to int before the range check, so an offset outside the array
                // yields null rather than an exception.
                if(offset >= 0 && offset < data.length) {
                    int end;
                    // Scanning stops at the first zero byte or at the end of the data. For offset
                    // 10, with bytes "abc" at 10 to 12 and zero at 13, end is 13 and three bytes
                    // are copied.
                    for(end = offset; end < data.length && data[end] != 0; end++) {
                    }
                    String s = new String(ArrayUtils.copyOfRange(data, offset, end), Charsets2.DEFAULT);
                    // An empty or blank string is reported as null.
                    if(!StringUtils.isBlank(s)) {
                        return s;
                    }
                }
                return null;
            }
        }
    }

}
