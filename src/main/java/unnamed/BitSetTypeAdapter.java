/*
 * Writes a BitSet as a JSON array of 1 and 0 numbers, one per bit.
 */
package unnamed;

import java.io.IOException;
import java.util.BitSet;

public class BitSetTypeAdapter extends Writer2 {
    @Override
    public final void write(JsonWriter out, Object obj) throws IOException {
        BitSet src = (BitSet) obj;
        out.beginArray();
        // length() is one past the highest set bit, so trailing clear bits are dropped: bits {1,3}
        // give [0,1,0,1], and an empty set gives [].
        int length = src.length();
        for (int i = 0; i < length; i++) {
            out.value(src.get(i) ? 1L : 0L);
        }
        out.endArray();
    }
}
