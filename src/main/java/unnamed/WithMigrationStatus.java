/*
 * Immutable pair of a qualifier and a warning-only flag with value-based equality, hashing and
 * text form, plus a copy helper driven by a bit mask.
 */
package unnamed;

public final class WithMigrationStatus {
   public final Object qualifier;
   public final boolean isForWarningOnly;

   public WithMigrationStatus(Object qualifier, boolean isForWarningOnly) {
      this.qualifier = qualifier;
      this.isForWarningOnly = isForWarningOnly;
   }

   public static WithMigrationStatus copy$default(WithMigrationStatus status, QualifierValue qualifier, boolean isForWarningOnly, int mask) {
      // Bit 1 keeps the existing qualifier and bit 2 the existing flag, so mask 3 yields a copy
      // equal to status and mask 0 takes both arguments.
      Object newQualifier = (mask & 1) != 0 ? status.qualifier : qualifier;
      boolean newIsForWarningOnly = (mask & 2) != 0 ? status.isForWarningOnly : isForWarningOnly;
      return new WithMigrationStatus(newQualifier, newIsForWarningOnly);
   }

   @Override
   public final boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof WithMigrationStatus)) {
         return false;
      } else {
         WithMigrationStatus otherStatus = (WithMigrationStatus)other;
         if (!Objects2.equal(this.qualifier, otherStatus.qualifier)) {
            return false;
         } else {
            return this.isForWarningOnly == otherStatus.isForWarningOnly;
         }
      }
   }

   @Override
   public final int hashCode() {
      Object qualifier = this.qualifier;
      int qualifierHash;
      if (qualifier == null) {
         qualifierHash = 0;
      } else {
         qualifierHash = qualifier.hashCode();
      }

      // A null qualifier contributes 0, and Boolean.hashCode gives 1231 for true and 1237 for
      // false, so a null qualifier with true hashes to 1231.
      return qualifierHash * 31 + Boolean.hashCode(this.isForWarningOnly);
   }

   @Override
   public final String toString() {
      return "WithMigrationStatus(qualifier=" + this.qualifier + ", isForWarningOnly=" + this.isForWarningOnly + ")";
   }
}
