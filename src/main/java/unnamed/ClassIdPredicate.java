/*
 * Matches resource entries whose spec block id equals classId; an entry with no spec block counts
 * as id 0, so classId 0 matches it.
 */
package unnamed;

import java.util.function.Predicate;

public final class ClassIdPredicate implements Predicate {
   public final int classId;

   public ClassIdPredicate(int classId) {
      this.classId = classId;
   }

   @Override
   public final boolean test(Object o) {
      SpecBlock specBlock = ((ResourceEntry2) o).getSpecBlock();
      int id = specBlock != null ? specBlock.getId() : 0;
      return classId == id;
   }
}
