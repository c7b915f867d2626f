/*
 * Keeps a concurrent map from string keys to stored values and uses it for cursor-based paging.
 * paginate cuts one page from a request. When items remain, it saves a follow-up request under a
 * random "page:" cursor and returns that cursor in the slice. getOrCreatePage uses get followed by
 * putIfAbsent, so concurrent callers for the same key all receive one shared entry.
 */
package unnamed;

import java.util.Collection;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class PageRegistry {
    public final ConcurrentHashMap pages;

    /**
     * Mode only changes the map's initial capacity: mode 1 asks for 16, and every other mode uses
     * the default.
     */
    public PageRegistry(int mode) {
        switch (mode) {
            case 1: {
                this.pages = new ConcurrentHashMap(16);
                break;
            }
            case 2: {
                this.pages = new ConcurrentHashMap();
                break;
            }
            default: {
                this.pages = new ConcurrentHashMap();
                break;
            }
        }
    }

    public final void clear() {
        this.pages.clear();
    }

    public final Collection listPages() {
        return new ValuesView(9, this.pages.values());
    }

    public final NamedEntry getOrCreatePage(String key) {
        ConcurrentHashMap pages = this.pages;
        NamedEntry existing = (NamedEntry) pages.get(key);
        if (existing != null) {
            return existing;
        }
        NamedEntry created = new NamedEntry(key);
        // If another thread stored an entry first, its entry wins and the freshly created one is
        // discarded.
        NamedEntry raced = (NamedEntry) pages.putIfAbsent(key, created);
        if (raced == null) {
            return created;
        }
        return raced;
    }

    // Returns one page; if items remain, the request for the next page is stored under a new cursor.
    public final PageSlice paginate(PageRequest request) {
        String kind = request.field;
        List allItems = request.items;
        int offset = request.offset;
        List slice = CollectionUtils.dropFirst(offset, allItems);
        int limit = request.limit;
        List pageItems = CollectionUtils.takeFirst(limit, slice);
        // For example, with 25 items, offset 10, limit 10 and a 10-item page, nextOffset is 20,
        // which is less than 25, so a cursor is saved. The follow-up call gets 5 items, nextOffset
        // reaches 25, and no cursor is made.
        int nextOffset = pageItems.size() + offset;
        String nextCursor = null;
        if (nextOffset < allItems.size()) {
            String newCursor = "page:" + UUID.randomUUID();
            PageRequest next = new PageRequest(kind, allItems, nextOffset, limit);
            this.pages.put(newCursor, next);
            nextCursor = newCursor;
        }
        boolean hasMore = false;
        if (nextCursor != null) {
            hasMore = true;
        }
        // hasMore is true exactly when a cursor was created; the slice also reports the page size,
        // the requested limit and the total count.
        return new PageSlice(kind, pageItems, hasMore, nextCursor, pageItems.size(), request.limit, allItems.size());
    }
}
