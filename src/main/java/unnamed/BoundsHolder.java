/*
 * Immutable carrier that groups two bg5 values and an up0 mapper, each fixed at construction.
 */
package unnamed;

public final class BoundsHolder {
    public final bg5 first;
    public final bg5 second;
    public final up0 mapper;

    public BoundsHolder(bg5 first, bg5 second, up0 mapper) {
        this.first = first;
        this.second = second;
        this.mapper = mapper;
    }
}
