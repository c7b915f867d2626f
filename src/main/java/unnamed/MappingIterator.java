/*
 * Read-only iterator that walks the owner's source and passes each element through the owner's
 * transformer as it is returned.
 */
package unnamed;

import java.util.Iterator;

public final class MappingIterator implements Iterator, ReadOnlyMarker {
    public final Iterator delegate;
    public final MappedSequence owner;

    public MappingIterator(MappedSequence transformingSequence) {
        this.owner = transformingSequence;
        // The source iterator is taken once here, so the mapping follows that single pass.
        this.delegate = transformingSequence.source.iterator();
    }

    @Override
    public final boolean hasNext() {
        return this.delegate.hasNext();
    }

    @Override
    public final Object next() {
        return this.owner.transformer.invoke(this.delegate.next());
    }

    @Override
    public final void remove() {
        // Removal always throws, because the view is read-only.
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }
}
