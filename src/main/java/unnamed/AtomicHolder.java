/*
 * Pairs a fixed Source with a mutable AtomicReference cell that starts out null.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReference;

public final class AtomicHolder {
    public final Source source;

    public final AtomicReference cell = new AtomicReference(null);

    public AtomicHolder(Source source) {
        this.source = source;
    }
}
