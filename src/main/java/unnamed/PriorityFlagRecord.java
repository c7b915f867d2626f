/*
 * Reads and writes a record made of a mode character, 'v' or 'p', followed by an integer count. b
 * parses the two fields from an InstructionReader and k writes them in the same order, so a
 * written record parses back to the same values.
 */
package unnamed;

import java.io.IOException;

public final class PriorityFlagRecord extends i95 {
    public boolean parallel;
    public int count;

    @Override // unnamed.i95
    public final void b(InstructionReader in) {
        try {
            in.W();
            char value = in.K();
            // Any other character ends parsing with a ParseFailureException that carries the
            // expected-characters message.
            if (value != 'v' && value != 'p') {
                in.V(-1);
                ParseFailureException error = new ParseFailureException(0, in, "expecting 'v', or 'p'");
                ParseFailureException.c(error);
                throw error;
            }
            this.parallel = value == 'p';
            this.count = in.N();
        } catch (Throwable thrown) {
            // Every failure, checked exceptions from the reader included, passes through rethrow
            // unchanged rather than wrapped.
            throw rethrow(thrown);
        }
    }

    @Override // unnamed.i95
    public final void k(DescriptorWriter out) throws IOException {
        if (this.parallel) {
            out.H('p');
        } else {
            out.H('v');
        }
        out.l(this.count);
    }

    // Rethrows any throwable, checked or not, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The inferred T lets call sites treat checked exceptions as unchecked, and the
        // RuntimeException return type lets callers write throw rethrow(...).
        throw (T) thrown;
    }
}
