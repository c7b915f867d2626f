/*
 * Path filter that accepts only symbolic links, returning the parent's accept or reject visit
 * result for paths and a boolean for File objects.
 */
package unnamed;

import java.io.File;
import java.io.Serializable;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;

public final class SymlinkFileFilter extends PathFilter implements Serializable {
    static {
        new SymlinkFileFilter(FileVisitResult.CONTINUE, FileVisitResult.TERMINATE);
    }

    public SymlinkFileFilter(FileVisitResult fileVisitResult, FileVisitResult fileVisitResult2) {
        super(fileVisitResult, fileVisitResult2);
    }

    @Override
    public final FileVisitResult visitSymlink(Path path) {
        // Files.isSymbolicLink checks the link itself without following it, so a link whose target
        // is missing is still accepted.
        return Files.isSymbolicLink(path) ? acceptResult : rejectResult;
    }

    @Override
    public final boolean accept(File file) {
        return Files.isSymbolicLink(file.toPath());
    }
}
