/*
 * Presents a MapBuilder as a set: the entry set when kind is 0, and the key set otherwise. Both
 * forms report the map's size, refuse add, and pass clear and remove through to the map, so
 * changes made here change the map itself.
 */
package unnamed;

import java.util.Iterator;
import java.util.Map;

public final class MapView
        extends AbstractSetView {
    public final int kind;
    public final MapBuilder map;

    public MapView(int kind, MapBuilder map) {
        super(0);
        this.kind = kind;
        this.map = map;
    }

    @Override
    public final int size() {
        // Both kinds report the same count, one entry or key per mapping.
        switch (this.kind) {
            case 0: {
                return map.size;
            }
            default: {
                return map.size;
            }
        }
    }

    @Override
    public final boolean add(Object element) {
        // Adding is refused for both kinds; only removal writes through to the map.
        switch (this.kind) {
            case 0: {
                Map.Entry entry = (Map.Entry) element;
                throw new UnsupportedOperationException();
            }
            default: {
                throw new UnsupportedOperationException();
            }
        }
    }

    @Override
    public final void clear() {
        switch (this.kind) {
            case 0: {
                map.clear();
                return;
            }
            default: {
                map.clear();
                return;
            }
        }
    }

    @Override
    public final boolean contains(Object element) {
        switch (this.kind) {
            case 0: {
                // Objects that are not entries are never contained.
                if (!(element instanceof Map.Entry)) {
                    return false;
                }
                Map.Entry entry1 = (Map.Entry) element;
                Object key = entry1.getKey();
                Object value = map.get(key);
                // A stored null value needs containsKey to tell a key mapped to null apart from a
                // key that is absent.
                if (value != null) {
                    return value.equals(entry1.getValue());
                }
                return entry1.getValue() == null && map.containsKey(entry1.getKey());
            }
            default: {
                return map.containsKey(element);
            }
        }
    }

    @Override
    public final Iterator iterator() {
        switch (this.kind) {
            case 0: {
                MapBuilder builder = this.map;
                return new EntryIterator(builder);
            }
            default: {
                // The key iterator is given eight fresh KeyNodeIterator instances to walk the
                // builder with.
                NodeIterator[] trie = new NodeIterator[8];
                for (int i = 0; i < 8; i++) {
                    trie[i] = new KeyNodeIterator(1);
                }

                MapBuilder builder = this.map;
                return new KeyIterator(builder, trie);
            }
        }
    }

    @Override
    public final boolean remove(Object element) {
        switch (this.kind) {
            case 0: {
                if (!(element instanceof Map.Entry)) {
                    return false;
                }
                Map.Entry entry1 = (Map.Entry) element;
                Object key = entry1.getKey();
                Object value = entry1.getValue();
                // Removes the mapping only when the key is currently mapped to this exact value.
                return map.remove(key, value);
            }
            default: {
                MapBuilder builder = this.map;
                // Checks first, so the return value reports whether a key was actually removed.
                if (!builder.containsKey(element)) {
                    return false;
                } else {
                    builder.remove(element);
                    return true;
                }
            }
        }
    }
}
