/*
 * Abstract base joining zw0 with Closeable; loading it dereferences zw0.v.
 */
package unnamed;

import java.io.Closeable;

public abstract class CloseableBase extends zw0 implements Closeable {

    static {
        zw0.v.getClass();
    }

}
