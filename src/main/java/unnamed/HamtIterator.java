package unnamed;

import java.util.Iterator;

/**
 * Read-only iterator over HAMT entries.
 * <p>
 * Uses a stack of levels to navigate the trie, tracking the position at each level.
 */
public abstract class HamtIterator implements Iterator, Resettable {

    public final IteratorLevel[] levels;
    public boolean hasMore;
    public int levelIndex;

    /**
     * levels needs at least eight entries, because findNextLevel can reach levels[7]. The
     * constructor already calls advance, so an empty root leaves hasMore false.
     */
    public HamtIterator(final HamtNode root, final IteratorLevel[] levels) {
        this.levels = levels;
        this.hasMore = true;
        // Initialize with root level
        IteratorLevel rootLevel = levels[0];
        // size counts two slots per bitmap bit, so bitmap 0b1011 gives size 6. Slots from size up
        // to the end of the array hold child nodes.
        rootLevel.reset(root.children, Integer.bitCount(root.bitmap) * 2, 0);
        levelIndex = 0;
        advance();
    }

    /**
     * Advances to the next entry in the iteration.
     * Finds the next level with available entries.
     */
    public final void advance() {
        // Start from current level and work down
        int startLevel = levelIndex;

        // Check if current level has more
        IteratorLevel current = levels[startLevel];
        if (current.index < current.size) {
            // Current level has more entries to process
            return;
        }

        // Need to pop back up and find next sibling/subtree
        for (int level = startLevel; level >= 0; level--) {
            // Try to find next level with entries
            int nextLevel = findNextLevel(level);
            if (nextLevel == -1) {
                // Skip the exhausted child at this level and try again
                IteratorLevel currentLevel = levels[level];
                if (currentLevel.index < currentLevel.entries.length) {
                    currentLevel.index++;
                    nextLevel = findNextLevel(level);
                }
            }
            if (nextLevel != -1) {
                levelIndex = nextLevel;
                return;
            }

            // Move to next entry at the parent level
            if (level > 0) {
                // The parent's index still points at the child that was just finished, and
                // incrementing it moves on to the next sibling.
                IteratorLevel parentLevel = levels[level - 1];
                parentLevel.index++;
            }
            // Resetting to an empty array keeps this level from being re-read with stale entries.
            levels[level].reset(HamtNode.EMPTY.children, 0, 0);
        }

        // No more entries
        hasMore = false;
    }

    /**
     * Finds the next level with entries, starting from the given level.
     * Returns the level index, or -1 if there is none.
     */
    public final int findNextLevel(int level) {
        IteratorLevel current = levels[level];
        int index = current.index;
        if (index < current.size) {
            // This level has more entries
            return level;
        }

        // Try to descend into current child node
        Object[] parentEntries = current.entries;
        // The parent index stays on this child until advance has exhausted the child.
        if (index < parentEntries.length) {
            Object entry = parentEntries[index];
            HamtNode node = (HamtNode) entry;

            // Descend to child level
            if (level == 6) {
                // Deepest trie level: use the whole child array
                IteratorLevel childLevel = levels[level + 1];
                // At level 6 the node's whole array is treated as entries, with no bitmap-sized
                // part.
                Object[] children = node.children;
                childLevel.reset(children, children.length, 0);
            } else {
                levels[level + 1].reset(node.children, Integer.bitCount(node.bitmap) * 2, 0);
            }
            return findNextLevel(level + 1);
        }
        return -1;
    }

    @Override
    public final boolean hasNext() {
        return hasMore;
    }

    @Override
    public Object next() {
        // Past the end, next logs and returns null instead of throwing NoSuchElementException.
        if (!hasMore) {
            Log3.logUnexpectedCall();
            return null;
        }

        // Get entry at current level, advancing to next entry
        IteratorLevel currentLevel = levels[levelIndex];
        Object result = currentLevel.next();

        // Advance to next entry
        advance();
        return result;
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }
}
