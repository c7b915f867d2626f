/*
 * Buffers tokens pulled lazily from a TokenSource and moves a cursor over them, skipping any token
 * whose channel is not 0. An index of -1 means nothing is buffered yet. For that reason lookAhead,
 * mark, text, advance and toString first call fillFirst, which places the cursor on the first
 * channel-0 token. ensureBuffered grows the list on demand and stops at a token of type -1, the
 * end marker.
 */
package unnamed;

import java.io.IOException;
import java.util.ArrayList;

public final class TokenStreamBuffer implements IndexedStep {

    public TokenSource source;

    public ArrayList buffer;

    public int markedIndex;
    public int index;

    /**
     * Highest buffer position returned by a forward lookAhead.
     */
    public int maxFilled;
    
    /**
     * Offset 1 returns the current token, and each further step skips hidden tokens; offset 0
     * yields null.
     */
    public final Token lookAhead(int i) {
        ArrayList buffer = this.buffer;
        if (index == -1) {
            fillFirst();
        }
        if (i == 0) {
            return null;
        }
        if (i > 0) {
            int n = index;
            for (int k = 1; k < i; k++) {
                n++;
                ensureBuffered(n);
                while (((Token) buffer.get(n)).channel != 0) {
                    n++;
                    ensureBuffered(n);
                }
            }
            if (n > maxFilled) {
                maxFilled = n;
            }
            return (Token) buffer.get(n);
        }
        // Negative offsets look back over tokens on the default channel.
        int back = -i;
        if (back == 0 || index - back < 0) {
            return null;
        }
        // Example: with index 5, token 4 hidden and tokens 3 and 2 on channel 0, i = -2 makes the
        // first step land on 3 and the second on 2, which is returned.
        int n = index;
        for (int k = 1; k <= back; k++) {
            n--;
            while (n >= 0 && ((Token) buffer.get(n)).channel != 0) {
                n--;
            }
        }
        if (n < 0) {
            return null;
        }
        return (Token) buffer.get(n);
    }

    

    /**
     * Records the current position in markedIndex and returns it.
     */
    public final int mark() {
        if (index == -1) {
            fillFirst();
        }
        markedIndex = index;
        return index;
    }

    public final void setIndex(int index) {
        this.index = index;
    }
    
    /**
     * Moves the cursor to the first channel-0 token, buffering any hidden tokens before it.
     */
    public final void fillFirst() {
        int n = 0;
        index = n;
        ensureBuffered(n);
        while (((Token) buffer.get(n)).channel != 0) {
            n++;
            ensureBuffered(n);
        }
        index = n;
    }

    /**
     * Fetches position - size + 1 tokens, e.g. size 3 and position 5 fetch three; each token
     * records its buffer position as its index.
     */
    public final void ensureBuffered(int position) {
        TokenSource tokenSource = source;
        ArrayList buffer = this.buffer;
        int missing = position - buffer.size() + 1;
        if (missing > 0) {
            for (int count = 0; count < missing; count++) {
                Token tk;
                try {
                    // Error tokens are reported on standard error with the source name, line and
                    // column and counted on the source, but they are still buffered.
                    if ((tk = tokenSource.nextToken()) instanceof TaggedTextNode) {
                        TaggedTextNode ttk = (TaggedTextNode) tk;
                        System.err.println(MessageFormatter.format(new StringBuilder().append(tokenSource.getSourceName()).append("[").append(ttk.line).append(","), ttk.column, "]") + " Error for input '" + ttk.text + "': " + ttk.message);
                        tokenSource.errorCount++;
                    }
                } catch (IOException e) {
                    System.err.println("shouldn't happen: " + e.getMessage());
                    // A read failure becomes an end token, so the loop stops after it.
                    tk = tokenSource.createToken(-1);
                }
                tk.index = buffer.size();
                buffer.add(tk);
                if (tk.type == -1) {
                    break;
                }
            }
        }
    }

    @Override
    public final int remap(int i) {
        return lookAhead(i).type;
    }


    /**
     * Returns null for a negative bound. stop is clamped to the last buffered token, and
     * concatenation ends at the end token.
     */
    public final String text(int start, int stop) {
        ArrayList buffer = this.buffer;
        if (start < 0 || stop < 0) {
            return null;
        }
        if (index == -1) {
            fillFirst();
        }
        if (stop >= buffer.size()) {
            stop = buffer.size() - 1;
        }
        StringBuilder buf = new StringBuilder();
        for (int i = start; i <= stop; i++) {
            Token t = (Token) buffer.get(i);
            if (t.type == -1) {
                break;
            }
            buf.append((t.text != null) ? t.text : null);
        }
        return buf.toString();
    }

    @Override
    public final int index() {
        return index;
    }

    /**
     * Moves to the next channel-0 token, buffering as needed.
     */
    @Override
    public final void advance() {
        if (index == -1) {
            fillFirst();
        }
        index++;
        ensureBuffered(index);
        while (((Token) buffer.get(index)).channel != 0) {
            index++;
            ensureBuffered(index);
        }
    }

    @Override
    public final String toString() {
        ArrayList buffer = this.buffer;
        if (index == -1) {
            fillFirst();
        }
        if (index == -1) {
            fillFirst();
        }
        // Buffers the rest of the input up to the end token so that the whole source text can be
        // returned.
        if (((Token) buffer.get(index)).type != -1) {
            int i = index + 1;
            ensureBuffered(i);
            while (((Token) buffer.get(i)).type != -1) {
                i++;
                ensureBuffered(i);
            }
        }
        return text(0, buffer.size() - 1);
    }
}
