/*
 * Mutable holder pairing an int count with a serializable payload.
 */
package unnamed;

import java.io.Serializable;

public final class ObjectHolder extends HolderBase {
    public int count;
    public Serializable payload;
}
