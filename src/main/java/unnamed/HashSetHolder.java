/*
 * Owns a single HashSet made in the constructor; every kind value creates the same empty set.
 */
package unnamed;

import java.util.HashSet;

public final class HashSetHolder {

    public final HashSet set;

    public HashSetHolder(int kind) {
        switch (kind) {
            case 1:
                this.set = new HashSet();
                return;
            default:
                this.set = new HashSet();
                return;
        }
    }
}
