/*
 * Read-only set view of a PersistentMapBase's keys. Size and membership are delegated to the map,
 * and iteration wraps the root object together with the map.
 */
package unnamed;

import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

public final class MapKeySet extends AbstractSetBase implements Set, Collection, ReadOnlyMarker {
    public static final MapKeySet EMPTY;
    public final Object root;
    public final Object ownerToken;
    public final PersistentMapBase map;

    static {
        ValueKind rootValue;
        // EMPTY uses ValueKind.KIND_2 as both root and owner token over the empty map.
        EMPTY = new MapKeySet(rootValue = ValueKind.KIND_2, rootValue, PersistentMapBase.EMPTY);
    }

    public MapKeySet(Object root, Object ownerToken, PersistentMapBase map) {
        this.root = root;
        this.ownerToken = ownerToken;
        this.map = map;
    }

    @Override
    public int getSize() {
        return this.map.size;
    }

    @Override
    public boolean contains(Object obj) {
        return this.map.containsKey(obj);
    }

    @Override
    public Iterator iterator() {
        // The owner token is not passed to the iterator; only root and map are.
        return new WrappedIterator(this.root, this.map);
    }
}
