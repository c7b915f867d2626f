/*
 * Iterator adapter whose hasNext refills a prefetch holder on demand. Only when nothing is ready
 * does it refresh the holder, advance the seek position from the holder's origin, and try to fill
 * the target at position plus offset.
 */
package unnamed;

public final class LazyPeekIterator implements PeekSource {
    public final Object source;
    public final Object state;

    public LazyPeekIterator(Object obj, Object obj2) {
        this.source = obj;
        this.state = obj2;
    }

    @Override
    public boolean hasNext() {
        PrefetchStateHolder prefetchStateHolder = (PrefetchStateHolder) this.source;
        SeekState seekState = (SeekState) this.state;
        if (!prefetchStateHolder.ready) {
            prefetchStateHolder.refresh();
            long position = SeekState.advance(prefetchStateHolder.origin, seekState.position);
            seekState.position = position;
            // ready is set to the negation of fill's result, so fill returning false marks data as
            // available.
            prefetchStateHolder.ready = !prefetchStateHolder.fill(prefetchStateHolder.target, position + seekState.offset);
        }
        return prefetchStateHolder.ready;
    }
}
