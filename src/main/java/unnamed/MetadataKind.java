package unnamed;

import java.util.LinkedHashMap;

/** Kinds of Kotlin classes. */
public enum MetadataKind {
    /** Unknown Kotlin class kind. */
    UNKNOWN(0),
    /** Regular Kotlin class. */
    CLASS(1),
    /** Kotlin file facade class. */
    FILE_FACADE(2),
    /** Synthetic / artificial Kotlin class. */
    SYNTHETIC_CLASS(3),
    /** Multi-file Kotlin class. */
    MULTIFILE_CLASS(4),
    /** Part of a multi-file Kotlin class. */
    MULTIFILE_CLASS_PART(5);

    /** The numeric identifier of this kind. */
    public final int id;

    public static final IndexedLambda bufferPool = new IndexedLambda(24);

    /** Kinds keyed by their identifier. */
    public static final LinkedHashMap BY_ID;

    static {
        MetadataKind[] entries = values();
        int capacity = MapSizing.mapCapacity(entries.length);
        // The capacity is at least 16 whatever the number of kinds.
        int initialCapacity = capacity < 16 ? 16 : capacity;
        LinkedHashMap map = new LinkedHashMap(initialCapacity);

        for (MetadataKind entry : entries) {
            // Keys are boxed Integer ids, so lookups must pass an Integer, not a Long. Insertion
            // order follows declaration order.
            map.put(entry.id, entry);
        }

        BY_ID = map;
    }

    MetadataKind(int id) {
        this.id = id;
    }
}
