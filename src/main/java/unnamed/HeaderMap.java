/*
 * Header multimap whose constructor hands its flag and map straight to HeaderMultiMap; toString
 * puts "Headers " before the entries() text.
 */
package unnamed;

import java.util.Map;

public final class HeaderMap extends HeaderMultiMap implements HeaderSource {
    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Headers ");
        sb.append(entries());
        return sb.toString();
    }

    public HeaderMap(boolean z, Map map) {
        super(z, map);
    }
}
