/*
 * Local file header of a ZIP entry whose sizes and offset live either in its zip64 data area or in
 * the regular header bytes, with fields holding fallback values. The size and offset getters read
 * the stored bytes and return the matching field when the bytes read as zero. copyMetadataFrom
 * fills any zero checksum, size, offset or flags from a central header, and setEncryption sets one
 * flag bit.
 */
package unnamed;

public final class ZipLocalFileHeader extends ZipEntryBase {
   public long uncompressedSize;
   public long compressedSize;
   public long offset;
   public EncryptionInfo encryptionData;
   public ZipCentralHeader centralHeader;

   @Override
   public final long getUncompressedSize() {
      long size;
      if (this.isZip64Data()) {
         int nameLength = this.nameLength;
         // In zip64 form the uncompressed size is 8 bytes past the data offset plus name length,
         // the same place setUncompressedSize writes it.
         size = Emitter2.readLong(this.getDataOffset() + nameLength + 8, this.buffer);
      } else {
         size = this.readLongAt(this.getExtraOffset());
      }

      return size == 0L ? this.uncompressedSize : size;
   }

   @Override
   public final long getCompressedSize() {
      long size = super.getCompressedSize();
      return size == 0L ? this.compressedSize : size;
   }

   @Override
   public final long getOffset() {
      long value;
      if (this.isZip64Data()) {
         int nameLength = this.nameLength;
         // The offset is 4 bytes past the data offset plus name length, matching where setOffset
         // writes it.
         value = Emitter2.readLong(this.getDataOffset() + nameLength + 4, this.buffer);
      } else {
         value = this.readLongAt(this.extraOffset + 16);
      }

      return value == 0L ? this.offset : value;
   }

   public final void copyMetadataFrom(ZipCentralHeader header) {
      this.centralHeader = header;
      // Each value is taken from the central header only when the local one, after the getter's
      // own fallback, is still zero, so values already present locally are kept.
      if (this.checksum == 0L) {
         this.checksum = header.checksum;
      }

      if (this.getCompressedSize() == 0L) {
         this.setCompressedSize(header.getCompressedSize());
      }

      if (this.getOffset() == 0L) {
         this.setOffset(header.getOffset());
      }

      if (this.getUncompressedSize() == 0L) {
         this.setUncompressedSize(header.getUncompressedSize());
      }

      DecodeCursor flags = this.flagsCursor;
      // Flags are read through the cursor's target and position, and zero flags are replaced with
      // the central header's.
      if (((ZipEntryBase)flags.target).readIntAt(flags.position) == 0) {
         DecodeCursor headerFlags = header.flagsCursor;
         flags.setValue(((ZipEntryBase)headerFlags.target).readIntAt(headerFlags.position));
      }

   }

   public final void setUncompressedSize(long value) {
      if (!this.isZip64Extra() && !ZipEntryBase.fitsInInt(value)) {
         this.writeLongAt(this.getExtraOffset(), value);
      } else {
         // The extra area is grown to at least 20 bytes before the -1 marker and the long are
         // written.
         if (this.getExtraLength() < 20) {
            this.growExtra(20);
         }

         this.writeIntAt(this.getExtraOffset(), -1);
         int nameLength = this.nameLength;
         this.writeLongAtData(this.getDataOffset() + nameLength + 8, value);
      }

   }

   public final void setEncryption(EncryptionInfo encryptionData) {
      this.encryptionData = encryptionData;
      boolean encrypted = encryptionData != null;
      DecodeCursor flags = this.flagsCursor;
      ZipEntryBase target = (ZipEntryBase)flags.target;
      int position = flags.position;
      // Flag bit 3, as passed to writeBit, is set when encryption data is given and cleared when
      // it is null.
      Emitter2.writeBit(target.buffer, position, 3, encrypted);
   }

   public final void setOffset(long value) {
      boolean zip64Extra = this.isZip64Extra();
      int extraOffset = this.extraOffset;
      if (!zip64Extra && !ZipEntryBase.fitsInInt(value)) {
         this.writeLongAt(extraOffset + 16, value);
      } else {
         if (this.getExtraLength() < 20) {
            this.growExtra(20);
         }

         this.writeIntAt(extraOffset + 16, -1);
         int nameLength = this.nameLength;
         this.writeLongAtData(this.getDataOffset() + nameLength + 4, value);
      }

   }

   public ZipLocalFileHeader() {
      super(30, Mode.LOCAL_FILE, 6);
   }
}
