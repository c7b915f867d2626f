/*
 * Abstract selector that exposes a node set plus left, right and parent mappers, with one shared
 * DEFAULT instance. forIndex returns an empty set for index 0, and otherwise an EntryList built at
 * that index's buffer position.
 */
package unnamed;

import java.util.Collections;
import java.util.Set;

public abstract class Selector {

    public static final DefaultSelector DEFAULT;

    public abstract Set getNodes();
    public abstract IntMapper getLeft();
    public abstract IntMapper getRight();
    public abstract IntMapper getParent();

    public static Set forIndex(BufferHolder2 nbt, int index) {
        if (index == 0) {
            return Collections.emptySet();
        }

        return new EntryList(nbt, index, nbt.buffer.getPosition(index));
    }

    static {
        DEFAULT = new DefaultSelector();
    }
}
