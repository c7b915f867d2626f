/*
 * Immutable record of an entry's path, source, name, size, modification time, tree-document URI,
 * APK path, APK entry and ABI. equals and hashCode identify it by path alone.
 */
package unnamed;

import android.net.Uri;

public final class SoSource {
   public final String abi;
   public final String apkEntry;
   public final String apkPath;
   public final String path;
   public final long modified;
   public final String name;
   public final long size;
   public final String source;
   public final Uri treeDocumentUri;

   public SoSource(String path, String source, String name, long size, long modified, Uri treeDocumentUri, String apkPath, String apkEntry, String abi) {
      // path and name must be non-null, or getClass throws NullPointerException; the other object
      // fields may be null.
      path.getClass();
      name.getClass();
      this.path = path;
      this.source = source;
      this.name = name;
      this.size = size;
      this.modified = modified;
      this.treeDocumentUri = treeDocumentUri;
      this.apkPath = apkPath;
      this.apkEntry = apkEntry;
      this.abi = abi;
   }

   @Override
   public final boolean equals(Object other) {
      boolean result;
      // Only path is compared, so two records with the same path but sizes 10 and 20 are equal and
      // collapse to one element in a HashSet.
      if(other instanceof SoSource && Objects2.areEqual(((SoSource)other).path, this.path)) {
         result = true;
      } else {
         result = false;
      }

      return result;
   }

   @Override
   public final int hashCode() {
      // Hashes path alone to stay consistent with equals; the constructor guarantees path is
      // non-null.
      return this.path.hashCode();
   }

   @Override
   public final String toString() {
      StringBuilder builder = new StringBuilder("SoSource(path=").append(this.path).append(", source=").append(this.source).append(", name=");
      builder.append(this.name);
      builder.append(", size=");
      builder.append(this.size);
      builder.append(", modified=").append(this.modified).append(", treeDocumentUri=");
      builder.append(this.treeDocumentUri);
      builder.append(", apkPath=");
      builder.append(this.apkPath);
      builder.append(", apkEntry=");
      builder.append(this.apkEntry);
      builder.append(", abi=");
      builder.append(this.abi);
      builder.append(")");
      return builder.toString();
   }
}
