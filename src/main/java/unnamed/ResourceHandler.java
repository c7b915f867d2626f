/*
 * Serves three unrelated jobs, and each one casts payload to a different type. removeRegion
 * expects a list of try blocks, saveTo a File, and registerHandler a Continuation3.
 */
package unnamed;

import java.io.BufferedInputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;

public final class ResourceHandler implements StreamConsumer, RegionProcessor {

  /**
   * Stored at construction but not read by any method shown here.
   */
  public final int kind;
  public final Object payload;

  /**
   * Handles at most one try block per call: the first whose entry block lies inside the region. It
   * returns true only when that block was handled and more remain. Example: with two blocks and
   * the first matching, one is removed and true is returned. For the last one, or with no match,
   * it returns false.
   */
  @Override
  public boolean removeRegion(MethodContext2 method, BlockState block) {
    List<TryBlock> blocks = (List) this.payload;
    for (TryBlock tryBlock : blocks) {
      BlockNode target = tryBlock.entryBlock;
      if (!block.getSubBlocks().contains(target)) {
        continue;
      }
      if (!ClauseFilter.tryMatchAndReplace(block, tryBlock, target)) {
        method.addWarning("Can't wrap try/catch for region: " + block);
      }
      // Removing during the for-each is only possible because the loop is left right after, which
      // avoids a ConcurrentModificationException.
      blocks.remove(tryBlock);
      if (!blocks.isEmpty()) {
        return true;
      }
      break;
    }
    return false;
  }

  /**
   * Overwrites any existing file at the payload path with the stream contents.
   */
  @Override
  public Object saveTo(BufferedInputStream bufferedInputStream) {
    try {
      File file = (File) this.payload;
      Path p = file.toPath();
      try {
        Files.copy(
            bufferedInputStream, p,
            StandardCopyOption.REPLACE_EXISTING
        );
        return null;
      }
      catch (Exception e) {
        // A failed copy deletes the partly written file before the failure is wrapped in a
        // ResourceException.
        Files.deleteIfExists(p);
        throw new ResourceException("Resource file save error", e);
      }
    }
    catch (Throwable thrown) {
      // Everything is rethrown unchanged, including a checked IOException from deleteIfExists.
      throw sneakyThrow(thrown);
    }
  }

  /**
   * The handler list is read and reassigned while holding Registry.lock.
   */
  public void registerHandler() {
    Continuation3 continuation = (Continuation3) this.payload;
    synchronized (Registry.lock) {
      Registry.handlers = CollectionUtils.plus(Registry.handlers, continuation);
    }
  }

  // rethrows any throwable, checked ones included, without declaring it
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }

  public ResourceHandler(int kind, Object payload) {
    super();
    this.kind = kind;
    this.payload = payload;
  }
}
