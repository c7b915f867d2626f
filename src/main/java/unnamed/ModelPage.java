/*
 * Holds one page of model results together with paging data: a hasMore flag, an optional cursor
 * and an optional next URL. Equality and hashing cover all four fields, and the text form lists
 * them in declaration order.
 */
package unnamed;

import java.util.List;

public final class ModelPage {
    public final List models;
    public final boolean hasMore;
    public final String cursor;
    public final String nextUrl;

    /**
     * models is stored as given, not copied.
     */
    public ModelPage(List models, boolean hasMore, String cursor, String nextUrl) {
        super();
        this.models = models;
        this.hasMore = hasMore;
        this.cursor = cursor;
        this.nextUrl = nextUrl;
    }

    /**
     * Models, cursor and nextUrl are compared with Objects2.areEqual and hasMore directly,
     * returning false at the first difference.
     */
    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }

        if (!(other instanceof ModelPage)) {
            return false;
        }

        ModelPage page = (ModelPage) other;
        if (!Objects2.areEqual(this.models, page.models)) {
            return false;
        }

        if (this.hasMore != page.hasMore) {
            return false;
        }

        if (!Objects2.areEqual(this.cursor, page.cursor)) {
            return false;
        }

        if (!Objects2.areEqual(this.nextUrl, page.nextUrl)) {
            return false;
        }

        return true;
    }

    /**
     * The models hash times 31 is combined with hasMore by HashCombiner, then the cursor and
     * nextUrl hashes are added, with 31 multiplied in between; a null cursor or nextUrl counts as
     * 0, but models must be non-null.
     */
    @Override
    public final int hashCode() {
        int result = HashCombiner.combine(this.models.hashCode() * 31, 31, this.hasMore);
        String cursor = this.cursor;
        result = (result + (cursor == null ? 0 : cursor.hashCode())) * 31;
        String nextUrl = this.nextUrl;
        return result + (nextUrl != null ? nextUrl.hashCode() : 0);
    }

    @Override
    public final String toString() {
        return "ModelPage(models=" + this.models + ", hasMore=" + this.hasMore + ", cursor=" + this.cursor + ", nextUrl=" + this.nextUrl + ")";
    }
}
