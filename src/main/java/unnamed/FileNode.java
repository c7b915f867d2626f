/*
 * Directory-tree node that binds nodes to real directories and gives each child a unique name on
 * disk. reserveChild looks up the child's group key in index and returns an existing FileNode with
 * the same tag if there is one. Otherwise it picks the next free numeric suffix after the last one
 * stored for that key, names the child and creates its directory, then records the name in
 * namesInUse and adds the child under the key. The root constructor binds an existing File, while
 * a child node gets dir only when createDirectory runs with both a parent and a name.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.RandomAccess;

public final class FileNode extends NodeBase {
    /**
     * dir stays null until the root constructor or createDirectory sets it.
     */
    public File dir = null;
    public int suffix = -1;
    public final FrozenMultimap index = new FrozenMultimap();
    public final HashMap namesInUse = new HashMap();
    public final HashMap lastSuffixes = new HashMap();

    public FileNode(TreeContext treeContext, FileNode fileNode, String str) {
        super(treeContext, fileNode, str);
    }

    public FileNode(TreeContext treeContext, File file) {
        super(treeContext, null, file.getName());
        this.dir = file;
        this.name = file.getName();
    }

    @Override
    public final void createDirectory() throws IOException {
        String str = this.name;
        FileNode fileNode = this.parent;
        if (!(fileNode == null || str == null)) {
            // The child path is resolved against the parent's directory and made canonical before
            // mkdirs creates it along with any missing parents.
            this.dir = new File(fileNode.dir, str).getCanonicalFile();
            this.dir.mkdirs();
        }
    }

    @Override
    public final String nameWithSuffix(int i) {
        String key = getGroupKey(true);
        // A suffix of 0 or less gives the bare key; for example key "out" with 2 gives "out.2".
        if (1 <= i) {
            return key + "." + i;
        }
        return key;
    }

    /**
     * Synchronized on this parent, so the lookup, the suffix search and the recording happen as
     * one step for concurrent callers.
     */
    public final synchronized NodeBase reserveChild(NodeBase baseFileTreeEntry) throws IOException {
        Object obj;
        String key = baseFileTreeEntry.getGroupKey(false);
        FrozenMultimap frozenMultimap = this.index;
        Collection collection = (Collection) frozenMultimap.map.get(key);
        // When the key has no entries yet, an empty list with capacity valuesPerKey backs the view
        // instead.
        if (collection == null) {
            collection = new ArrayList(frozenMultimap.valuesPerKey);
        }
        if (collection instanceof RandomAccess) {
            obj = new RandomAccessChildView(frozenMultimap, key, (List) collection, null);
        } else {
            obj = new ChildView(frozenMultimap, key, (List) collection, null);
        }
        // Only FileNode children are reused by matching tag; other node types always go on to
        // receive a new name.
        boolean z = baseFileTreeEntry instanceof FileNode;
        Iterable iterable = (Iterable) obj;
        if (z) {
            Iterator it = iterable.iterator();
            while (true) {
                if (it.hasNext()) {
                    Object next = it.next();
                    if (((NodeBase) next).tag.equals(baseFileTreeEntry.tag)) {
                        return (NodeBase) next;
                    }
                } else {
                    break;
                }
            }
        }
        // continue after the last suffix used for this key until the resulting name is free
        HashMap map = this.lastSuffixes;
        // Starting at -1 makes 0 the first candidate for an unseen key. If the last suffix for a
        // key was 2, the loop tries 3, then 4, and keeps going while each canonical name is
        // already in namesInUse.
        int i = -1;
        Integer num = (Integer) map.get(key);
        if (num != null) {
            i = num.intValue();
        }
        do {
            i++;
        } while (this.namesInUse.containsKey(new File(this.dir, baseFileTreeEntry.nameWithSuffix(i)).getCanonicalFile().getName()));
        // The range check runs after the search, so a suffix reaching 100000 fails here through
        // Checks.argumentFailed.
        if (i >= 0 && i < 100000) {
            String str = baseFileTreeEntry.name;
            // A child that already has a name is rejected through Checks.stateFailed. Only an
            // unnamed child receives the canonical file name and then its directory.
            if (str == null) {
                String name = new File(baseFileTreeEntry.parent.dir, baseFileTreeEntry.nameWithSuffix(i)).getCanonicalFile().getName();
                baseFileTreeEntry.name = name;
                baseFileTreeEntry.createDirectory();
            } else {
                Checks.stateFailed("The suffix can only be set once");
            }
        } else {
            Checks.argumentFailed("suffix must be in [0, 100000)");
        }
        // The chosen suffix becomes the starting point for the next search on the same key.
        map.put(key, Integer.valueOf(i));
        this.namesInUse.put(baseFileTreeEntry.name, baseFileTreeEntry);
        ((ChildView) obj).add(baseFileTreeEntry);
        return baseFileTreeEntry;
    }
}
