/*
 * Presents the registers of one instruction as an indexed, iterable list of register references,
 * each built on demand from the method body, the register store and a position. Equality and
 * hashing walk the elements pairwise, so two lists match only when they hold equal references in
 * the same order. When the opcode format's kind is a ConstructorSignature, printing uses the range
 * form "first .. last"; otherwise it prints a comma-separated list. An empty list prints nothing.
 */
package unnamed;

import java.io.IOException;
import java.util.Iterator;

public final class ArgumentList implements IndexedAccess, Iterable, Printable {
    public final MethodBody body;
    public final IndexedStore registers;

    public ArgumentList(final MethodBody body, final IndexedStore registers) {
        this.body = body;
        this.registers = registers;
    }

    @Override
    public final RegisterRef get(final int index) {
        // A new reference is built on every call, so elements must be compared with equals, not
        // identity.
        return new RegisterRef(this.body, this.registers, index);
    }

    public final boolean isRangeFormat() {
        // The register store must be an Instruction2 here; any other store makes this cast throw
        // ClassCastException.
        return ((Instruction2)this.registers).getOpcode().format.getKind() instanceof ConstructorSignature;
    }

    @Override
    public final boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ArgumentList)) {
            return false;
        }
        final ArgumentList other = (ArgumentList)o;
        final int count = this.registers.size();
        // Comparing sizes first keeps the loop from reading past the end of the shorter list.
        if (count != other.registers.size()) {
            return false;
        }
        for (int i = 0; i < count; ++i) {
            if (!this.get(i).equals(other.get(i))) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final int hashCode() {
        final int count = this.registers.size();
        int result = 1;
        for (int i = 0; i < count; ++i) {
            // Uses the same 31-multiplier scheme as List.hashCode: two elements with hashes a and
            // b give (31 + a) * 31 + b.
            result = result * 31 + this.get(i).hashCode();
        }
        return result;
    }

    @Override
    public final Iterator iterator() {
        return new IndexedIterator(this);
    }

    @Override
    public final void write(final CodeWriter writer) throws IOException {
        final int count = this.registers.size();
        if (count == 0) {
            return;
        }

        // In range form only the first and last registers are printed; for three registers the
        // middle one is not shown.
        if (this.isRangeFormat()) {
            this.get(0).write(writer);
            writer.appendRange(" .. ", 0, 4);
            this.get(count - 1).write(writer);
        }
        else {
            for (int i = 0; i < count; ++i) {
                if (i != 0) {
                    writer.appendRange(", ", 0, 2);
                }
                this.get(i).write(writer);
            }
        }
    }

    @Override
    public final int size() {
        return this.registers.size();
    }

    @Override
    public final String toString() {
        final StringBuilder sb = new StringBuilder();

        // Unlike write, this always joins every element with commas, even for range-format
        // instructions.
        for (int count = this.registers.size(), i = 0; i < count; ++i) {
            if (i != 0) {
                sb.append(", ");
            }
            sb.append(this.get(i));
        }

        return sb.toString();
    }
}
