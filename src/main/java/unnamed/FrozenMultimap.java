/*
 * An empty multimap descriptor built on a freshly created ValueMap, with three expected values per
 * key. It hands out one MapView over that map, built on first request and reused afterwards.
 */
package unnamed;

import java.io.Serializable;

public final class FrozenMultimap extends AbstractDescriptor implements Serializable {
    public transient int cachedSize;

    public transient ValueMap map;

    public final transient int valuesPerKey;

    public FrozenMultimap() {
        super(0);
        final ValueMap emptyMap = ValueMap.create();
        // The freshly created map must be empty; otherwise construction fails with
        // IllegalArgumentException.
        if (!emptyMap.isEmpty()) {
            throw new IllegalArgumentException();
        }
        this.map = emptyMap;
        BaseSnapshot.checkNonNegative(3, "expectedValuesPerKey");
        this.valuesPerKey = 3;
    }

    @Override
    public final MapView descriptor() {
        // The view is cached in sourceHolder, so every call after the first returns the same
        // instance.
        MapView view = this.sourceHolder;
        if (view == null) {
            view = new MapView(this, this.map);
            this.sourceHolder = view;
        }
        return view;
    }
}
