/*
 * HashSet whose constructor passes an initial capacity to its parent.
 */
package unnamed;

import java.util.HashSet;

public final class SizedHashSet extends HashSet {

    public SizedHashSet(int size) {
        super(size);
    }

}
