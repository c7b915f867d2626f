package unnamed;

import java.io.File;

/**
 * Steps over a directory itself first, then over its direct children.
 */
public final class DirectoryIterator extends FileWalkState {
    public boolean started;
    public File[] children;
    public int childIndex;

    /**
     * Creates a new {@link DirectoryIterator}.
     *
     * @param root The root directory.
     */
    public DirectoryIterator(final File root) {
        super(root);
    }

    /**
     * Returns the root on the first call, then one child per call, and null once done. A root that
     * is not a directory yields only itself, because listFiles returns null for it.
     */
    @Override
    public final File next() {
        if (!started) {
            started = true;
            return this.root;
        }
        // all children were returned already
        if (this.children != null && childIndex >= this.children.length) {
            return null;
        }
        // Check whether this is the start of the iteration for the children
        if (this.children == null) {
            // Children are listed once, on the second call. Their order is whatever listFiles
            // returns.
            this.children = this.root.listFiles();
            if (this.children == null || this.children.length == 0) {
                // this means that there are no children for this directory
                return null;
            }
        }
        // at this point this is a directory, and we have the children, just need to iterate
        final File result = this.children[childIndex++];
        return result;
    }
}
