package unnamed;

import java.io.Serializable;

/**
 * Boxed primitive object for an {@code int}.
 */
public final class IntBox implements Serializable {
    /**
     * Wrapped value
     */
    public int value;

    /**
     * Prints the bare number, e.g. 42 gives "42".
     */
    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
