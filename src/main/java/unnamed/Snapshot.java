/*
 * Takes the item, type and source lists from a SnapshotConfig by reference rather than copying
 * them.
 */
package unnamed;

import java.util.ArrayList;

public final class Snapshot {
    public final ArrayList items;
    public final ArrayList sources;
    public final ArrayList types;

    public Snapshot(SnapshotConfig snapshotConfig) {
        int version = snapshotConfig.version;
        this.items = snapshotConfig.items;
        this.types = snapshotConfig.types;
        this.sources = snapshotConfig.sources;
        // Runs the IntMapper and IntCheck over the entries and stops at the first match; the
        // boolean result is not kept.
        snapshotConfig.entries.stream().mapToInt(new IntMapper(1)).anyMatch(new IntCheck(0));
    }
}
