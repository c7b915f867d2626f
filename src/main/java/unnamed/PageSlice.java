/*
 * Immutable page of results for one field: the items returned, whether more follow, the cursor to
 * the next page, and the returned, limit and total counts. Equality covers all seven fields,
 * comparing the cursor in a null-tolerant way, and hashCode combines the same fields, so equal
 * slices hash alike; toString lists them all.
 */
package unnamed;

import java.util.List;

public final class PageSlice {
   public final String field;
   public final List items;
   public final boolean hasMore;
   /**
    * The only field that equals and hashCode accept as null; field and items are dereferenced
    * directly.
    */
   public final String nextCursor;
   public final int returnedCount;
   public final int limit;
   public final int totalCount;

   public PageSlice(String field, List items, boolean hasMore, String nextCursor, int returnedCount, int limit, int totalCount) {
      this.field = field;
      this.items = items;
      this.hasMore = hasMore;
      this.nextCursor = nextCursor;
      this.returnedCount = returnedCount;
      this.limit = limit;
      this.totalCount = totalCount;
   }

   @Override
   public final boolean equals(Object other) {
      if (this != other) {
         if (other instanceof PageSlice) {
            PageSlice that = (PageSlice)other;
            return this.field.equals(that.field)
               && this.items.equals(that.items)
               && this.hasMore == that.hasMore
               && Objects2.equal(this.nextCursor, that.nextCursor)
               && this.returnedCount == that.returnedCount
               && this.limit == that.limit
               && this.totalCount == that.totalCount;
         } else {
            return false;
         }
      } else {
         return true;
      }
   }

   public final int hashCode() {
      // Folds the fields in declaration order with the factor 31; a null cursor adds 0, and
      // totalCount is added last with no multiply.
      int result = this.field.hashCode() * 31;
      result = HashCombiner.combine(HashCombiner.combineList(this.items, result, 31), 31, this.hasMore);
      String cursor = this.nextCursor;
      result = (result + (cursor == null ? 0 : cursor.hashCode())) * 31;
      result = HashCombiner.mixInt(this.returnedCount, result, 31);
      result = HashCombiner.mixInt(this.limit, result, 31);
      return Integer.hashCode(this.totalCount) + result;
   }

   public final String toString() {
      StringBuilder builder = new StringBuilder();
      builder.append("PageSlice(field=");
      builder.append(this.field);
      builder.append(", items=");
      builder.append(this.items);
      builder.append(", hasMore=");
      builder.append(this.hasMore);
      builder.append(", nextCursor=");
      builder.append(this.nextCursor);
      builder.append(", returnedCount=");
      builder.append(this.returnedCount);
      builder.append(", limit=");
      builder.append(this.limit);
      builder.append(", totalCount=");
      return builder.append(this.totalCount).append(")").toString();
   }
}
