/*
 * Reference whose text form is a resolved entry name. resolveName asks the owner u, through T0,
 * for a ResourceTable, looks this value up with x1 and returns the record's A. It yields null when
 * either step gives null. toString then falls back to a placeholder.
 */
package unnamed;

public final class EntryNameRef extends BaseRef {
   public final String resolveName() {
      ResourceTable table = (ResourceTable)((ResourceRef)this.u).T0(ResourceTable.class);
      ManifestRecord record;
      if (table != null) {
         record = table.x1(this.get());
      } else {
         record = null;
      }

      if (record != null) {
         return record.A;
      } else {
         return null;
      }
   }

   @Override
   public final String toString() {
      String name = this.resolveName();
      if (name == null) {
         // For example, value 5 with no table gives NULL{5}.
         name = "NULL{" + this.get() + "}";
      }

      return name;
   }

   public EntryNameRef(AbstractSlot slot, int value) {
      super(slot, value);
   }
}
