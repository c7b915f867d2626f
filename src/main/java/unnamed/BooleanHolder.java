package unnamed;

import java.io.Serializable;

/**
 * A mutable boolean box that is written in place. toString shows only the value.
 */
public final class BooleanHolder implements Serializable {
    public boolean value;

    @Override
    public final String toString() {
        return String.valueOf(this.value);
    }
}
