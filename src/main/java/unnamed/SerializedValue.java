/*
 * Base for sortable nodes identified by a string key. All of them share rank 23, so they sort
 * after lower ranks and then by key. Equality and hash depend on the key alone, and toString
 * serializes the node through NodeWriter.
 */
package unnamed;

import java.io.IOException;
import java.io.StringWriter;

public abstract class SerializedValue implements SortableNode {
    public abstract String key();

    @Override
    public final int rank() {
        return 23;
    }

    @Override
    public final int compareTo(Object other) {
        SortableNode o = (SortableNode) other;
        int c = Integer.compare(rank(), o.rank());
        // Any other node with rank 23 must also be a SerializedValue, or this cast throws
        // ClassCastException.
        return c != 0 ? c : key().compareTo(((SerializedValue) o).key());
    }

    @Override
    public final boolean equals(Object other) {
        if (other instanceof SerializedValue) {
            return key().equals(((SerializedValue) other).key());
        } else {
            return false;
        }
    }

    @Override
    public final int hashCode() {
        return key().hashCode();
    }

    @Override
    public final String toString() {
        StringWriter sw = new StringWriter();
        try {
            new NodeWriter(sw).write(this);
        } catch (IOException e) {
            Logger3.error("Unexpected IOException");
            return null;
        }
        return sw.toString();
    }
}
