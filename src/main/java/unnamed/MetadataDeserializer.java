/*
 * Builds a package descriptor from a Kotlin Metadata annotation, parsing its data and strings into
 * a proto and string table.
 */
package unnamed;

import kotlin.Metadata;

public final class MetadataDeserializer extends ArraysKt2 {
   public final PackageDescriptor descriptor;

   public MetadataDeserializer(Metadata metadata) {
      super();
      r34 parsed = ProtoReader.readPackage(ColorConverter.extractData(metadata), metadata.d2());
      StringTable strings = (StringTable) parsed.u;
      PackageProto proto = (PackageProto) parsed.v;
      int[] version = metadata.mv();
      boolean beforeVersion14;
      // Versions below 1.4.0 set the flag, e.g. mv {1, 3, 70} compares lower and gives true.
      if ((new VersionNumber(version)).compare(new VersionNumber(1, 4, 0)) < 0) {
         beforeVersion14 = true;
      } else {
         beforeVersion14 = false;
      }

      this.descriptor = AppHelpers.parsePackageFragment(proto, strings, beforeVersion14, 4);
      metadata.xs();
      int[] versionAgain = metadata.mv();
      new VersionNumber(versionAgain);
      metadata.xi();
   }
}
