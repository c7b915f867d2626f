/*
 * Decoder that, on attach, reads chunks from the ReadContext one by one and routes each by its id
 * into one of six child tables attached in the constructor. Spec header and flags chunks fill
 * slices of the record table keyed by their first id, index chunks are merged entry by entry into
 * the index table, and the other ids build a record added to the matching list.
 */
package unnamed;

import java.util.Iterator;

public final class RecordDecoder extends RecordBase {
   public final RecordTable recordTable;
   public final IndexTable indexTable;
   public final FieldTable fieldTable;
   public final FieldTable numberTable;
   public final BaseListAdapter sequenceTable;
   public final BaseListAdapter blobTable;

   public RecordDecoder() {
      super(6);
      this.recordTable = new RecordTable();
      this.indexTable = new IndexTable(0);
      this.fieldTable = new FieldTable(null, 2);
      this.numberTable = new FieldTable(null, 1);
      this.sequenceTable = new BaseListAdapter(null);
      this.blobTable = new BaseListAdapter(null);
      this.attachChild(0, this.recordTable);
      this.attachChild(1, this.indexTable);
      this.attachChild(2, this.fieldTable);
      this.attachChild(3, this.numberTable);
      this.attachChild(4, this.sequenceTable);
      this.attachChild(5, this.blobTable);
   }

   @Override
   public final void onAttach(ReadContext decoder) {
      // The loop ends when no chunk parses, when a spec header is cut short, or when a pass
      // consumes no bytes.
      while (true) {
         decoder.getClass();
         ChunkType chunk = Chunk.parse(decoder);
         if (chunk == null) {
            return;
         }
         int start = decoder.position;
         int id = chunk.getId();
         if (id == 14) {
            SpecHeader header = new SpecHeader();
            if (decoder.available() < header.byteSize()) {
               Logger2.log(decoder.available(), "Too few bytes to read spec header, available = ");
               return;
            }

            // the header is only peeked; the record body re-reads it
            int p = decoder.position;
            header.read(decoder);
            decoder.seek(p);
            Slice rec = this.recordTable.getOrCreate(header.ids.values[0]);
            rec.body.read(decoder);
         } else if (id == 13) {
            FlagsRecord flagsRecord = FlagsRecord.parse(decoder);
            FlagSlot slot = this.recordTable.getOrCreate(flagsRecord.ids.values[0]).slot;
            // The flag byte picks the slot: the low bit gives the first selector, and only the
            // exact value 2 sets the second; e.g. 3 gives (true, false) and 2 gives (false, true).
            byte b = flagsRecord.flags.values[0];
            boolean lowBit = (b & 1) == 1;
            boolean exact = b == 2;
            slot.select(lowBit, exact).read(decoder);
         } else if (id == 15) {
            // The chunk is read into a temporary table, then each non-null entry is added to the
            // main table, and its container count is set to the new size after every add.
            IndexTable ac = new IndexTable(0);
            ac.read(decoder);
            IndexTable target = this.indexTable;
            target.getClass();
            EntryIterable source = (EntryMap)ac.entries;
            source.getClass();
            Iterator iterator = source.iterator(false);

            while (iterator.hasNext()) {
               IndexEntry cc = (IndexEntry)iterator.next();
               EntryMap d = (EntryMap)target.entries;
               if (cc != null) {
                  d.add(cc);
                  ChunkType chk = (ChunkType)target.container;
                  ((IndexState)chk).counts.setValue(d.values.size());
               }
            }
         } else if (id == 16) {
            Emitter2 record = new IntRecord();
            record.read(decoder);
            this.numberTable.add(record);
         } else if (id == 17) {
            Emitter2 record = new LongRecord();
            record.read(decoder);
            this.sequenceTable.add(record);
         } else if (id == 18) {
            Emitter2 record = new FieldRecord();
            record.read(decoder);
            this.fieldTable.add(record);
         } else {
            // Any id not listed, including unknown ones, goes to the blob table.
            Emitter2 record = new BlobRecord(1);
            record.read(decoder);
            this.blobTable.add(record);
         }

         // A pass that leaves the position unchanged stops decoding, so a chunk whose read
         // consumes nothing cannot loop forever.
         if (start == decoder.position) {
            return;
         }
      }
   }
}
