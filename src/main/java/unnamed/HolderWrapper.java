/*
 * Implements HolderBase by keeping the one HolderSource passed at construction.
 */
package unnamed;

public final class HolderWrapper implements HolderBase {
    public final HolderSource delegate;

    public HolderWrapper(HolderSource delegate) {
        this.delegate = delegate;
    }
}
