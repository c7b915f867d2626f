/*
 * Base for processors that work over one archive, with subclasses supplying the per-file steps.
 * The constructor records the archive and copies its D into the inherited v. ensureResourceTable
 * clears the collected names. When archive.C() returns false, it also stores a new empty
 * ResourceEntry flagged with w and logs that resources.arsc was missing.
 */
package unnamed;

import com.reandroid.apk.DexProfileDecoder;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;

public abstract class ApkProcessor extends PrefsStore {
   public final HashSet names;
   public IoHelper ioHelper;
   public HashSetHolder holder;
   public final Archive archive;

   public void ensureResourceTable() {
      this.names.clear();
      Archive archive = this.archive;
      if (!archive.C()) {
         ResourceEntry entry = new ResourceEntry();
         entry.G1();
         entry.w = true;
         archive.W(entry);
         this.z0("Missing resources.arsc, created empty");
      }

   }

   public abstract void processFile(File file) throws IOException;

   public abstract void processFileEntry(File file) throws IOException;

   public final void setDexProfileDecoder(DexProfileDecoder decoder) {
   }

   public final void addName(String name) {
      this.names.add(name);
   }

   public ApkProcessor(Archive archive) {
      super(3);
      this.archive = archive;
      // Filled by addName and emptied at the start of each ensureResourceTable call.
      this.names = new HashSet<>();
      this.v = archive.D;
   }
}
