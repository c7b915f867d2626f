/*
 * Builds a class descriptor from Kotlin @Metadata: readClassData decodes the data and strings into
 * a string table and a class message, and parseClassMetadata turns them into the descriptor.
 */
package unnamed;

import kotlin.Metadata;

public final class DeserializedTypeInfo extends ArraysKt2 {
  public final ClassNode2 descriptor;

  public DeserializedTypeInfo(Metadata metadata) {
    Pair2 g = MetadataReader.readClassData(
        ColorConverter.readData(metadata), metadata.d2());
    StringTable strings = (StringTable) g.first;
    ClassMessage classMessage = (ClassMessage) g.second;
    // z becomes true only when the metadata version is below 1.4.0; for example mv {1, 3, 0}
    // compares lower and sets it.
    boolean z = false;
    if (new VersionTriple(metadata.mv())
            .compareVersion(new VersionTriple(1, 4, 0)) < 0) {
      z = true;
    }

    this.descriptor =
        AppHelpers.parseClassMetadata(classMessage, strings, z, 4);
    new VersionTriple(metadata.mv());
    metadata.xi();
  }
}
