/*
 * Presents the int stored at offset 40 of a ZIP central header as a permission value, used for
 * display, equality and hashing.
 */
package unnamed;

public final class FilePermissions {
   public final ZipCentralHeader file;

   @Override
   public final String toString() {
      // For a stored 420 the octal part is "0644"; the symbolic part is '-' followed by three
      // DecodeCursor groups taken in the order 2, 1, 0.
      String octal = "0" + Integer.toOctalString(this.file.readIntAt(40));
      String symbolic = "-" + new DecodeCursor(2, 7, this).toText() + new DecodeCursor(1, 7, this).toText() + new DecodeCursor(0, 7, this).toText();
      return octal + " " + symbolic;
   }

   public FilePermissions(ZipCentralHeader file) {
      this.file = file;
   }

   @Override
   public final boolean equals(Object other) {
      if (this != other) {
         if (other == null || FilePermissions.class != other.getClass()) {
            return false;
         }

         if (this.file.readIntAt(40) != ((FilePermissions)other).file.readIntAt(40)) {
            return false;
         }
      }

      return true;
   }

   @Override
   public final int hashCode() {
      return this.file.readIntAt(40);
   }
}
