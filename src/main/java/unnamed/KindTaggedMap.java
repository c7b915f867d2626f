/*
 * Pairs an integer kind with an insertion-ordered attribute map. toString renders kind 1 as ENUM,
 * kind 2 as FLAG and any other kind as null, followed by the attributes.
 */
package unnamed;

import java.util.LinkedHashMap;

public final class KindTaggedMap {
    public final int kind;
    public final LinkedHashMap attributes = new LinkedHashMap();

    public KindTaggedMap(int kind) {
        this.kind = kind;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append('[');
        int i = this.kind;
        sb.append(i != 1 ? i != 2 ? "null" : "FLAG" : "ENUM");
        sb.append(", ");
        sb.append(this.attributes);
        sb.append(']');
        return sb.toString();
    }
}
