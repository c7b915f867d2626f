/*
 * Snapshot-aware mutable float held as a chain of FloatRecord entries that are read and written
 * through Registry. Reads pick the record visible in the current snapshot. Writes take the
 * registry lock to get a writable record, then send a write notification. Parceling writes only
 * the current float.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public final class ParcelableFloatState extends AtomicFlags implements Parcelable, ValueProvider,
   SnapshotStateObject, MutableValue {
   public static final Parcelable.Creator<ParcelableFloatState> CREATOR = new FloatSumEvaluator(4);
   public FloatRecord firstStateRecord;

   public ParcelableFloatState(float value) {
      BaseState snapshot = Registry.currentSnapshot();
      FloatRecord record = new FloatRecord(snapshot.getId(), value);
      // A snapshot that is not a GlobalBaseState also gets a record with id 1 chained behind its
      // own, so the chain starts with two records holding the same value.
      if (!(snapshot instanceof GlobalBaseState)) {
         record.next = new FloatRecord(1L, value);
      }
      this.firstStateRecord = record;
   }

   @Override
   public final SnapshotRecord firstRecord() {
      return this.firstStateRecord;
   }

   @Override
   public final SnapshotRecord mergeRecords(SnapshotRecord previous, SnapshotRecord current, SnapshotRecord applied) {
      FloatRecord currentRecord = (FloatRecord) current;
      FloatRecord appliedRecord = (FloatRecord) applied;
      // The merge keeps current only when the current and applied floats are equal; any difference
      // returns null. Example: 1.5 and 1.5 merge, while 1.5 and 2.0 do not.
      if (currentRecord.value == appliedRecord.value) {
         return current;
      }
      return null;
   }

   @Override
   public final void setFirstRecord(SnapshotRecord record) {
      this.firstStateRecord = (FloatRecord) record;
   }

   @Override
   public final Policy getProvider() {
      return MultiPolicy.DEFAULT;
   }

   @Override
   public final int describeContents() {
      return 0;
   }

   public final float getFloatValue() {
      return ((FloatRecord) Registry.readable(this.firstStateRecord, this)).value;
   }

   @Override
   public final Object getValue() {
      return this.getFloatValue();
   }

   public final void setFloatValue(float f) {
      FloatRecord current = (FloatRecord) Registry.firstReadable(this.firstStateRecord);
      // Setting the value that is already visible does nothing: no writable record is created and
      // no notification is sent.
      if (current.value == f) {
         return;
      }
      FloatRecord first = this.firstStateRecord;
      BaseState snapshot;
      // The snapshot lookup and the writable-record creation share one lock, so the record belongs
      // to the snapshot just read. Notification runs after the lock is released.
      synchronized (Registry.lock) {
         snapshot = Registry.currentSnapshot();
         ((FloatRecord) Registry.writable(first, this, snapshot, current)).value = f;
      }

      Registry.notifyWrite(snapshot, this);
   }

   @Override
   public final void setValue(Object value) {
      this.setFloatValue(((Number) value).floatValue());
   }

   @Override
   public final String toString() {
      return "MutableFloatState(value=" + ((FloatRecord) Registry.firstReadable(this.firstStateRecord)).value + ")@" + this.hashCode();
   }

   @Override
   public final void writeToParcel(Parcel dest, int flags) {
      dest.writeFloat(this.getFloatValue());
   }
}
