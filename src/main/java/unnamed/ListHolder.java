/*
 * Snapshots a ListSource. The items are copied into a new list and wrapped unmodifiable, so later
 * changes to the source list are not seen here.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ListHolder {
    public final TypedHolder source;
    public final List items;

    public ListHolder(ListSource listSource) {
        this.source = listSource.source;
        List list = listSource.items;
        this.items = Collections.unmodifiableList(new ArrayList(list));
    }
}
