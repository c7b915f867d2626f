package unnamed;

import java.io.FileFilter;
import java.io.FilenameFilter;
import java.nio.file.FileVisitResult;
import java.nio.file.Path;
import java.nio.file.PathMatcher;

public interface PathVisitFilter extends FileFilter, FilenameFilter, PathMatcher {
    @Override // java.nio.file.PathMatcher
    default boolean matches(Path path) {
        return visit(path) != FileVisitResult.TERMINATE;
    }

    FileVisitResult visit(Path path);
}
