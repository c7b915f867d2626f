/*
 * Iterable over source.data.entries; each iterator call builds a new IndexedIterator starting at
 * startIndex and given this object, so it can reach the stored flag, delegate and bounds.
 */
package unnamed;

import java.util.Iterator;

public final class IndexedIterable implements Iterable {

	public final IndexSource source;
	public final int startIndex;
	public final Iterator delegateIterator;
	public final boolean reversed;
	public final IntMapper lowerBound;
	public final IntMapper upperBound;

	public IndexedIterable(IndexSource source, Selector range, int startIndex, DelegateIterator delegateIterator, boolean reversed) {
		this.source = source;
		this.startIndex = startIndex;
		this.delegateIterator = delegateIterator;
		this.reversed = reversed;
		// Both bound mappers are taken from range once, here; range itself is not kept.
		this.lowerBound = range.getRight();
		this.upperBound = range.getParent();
	}

	@Override
	public final Iterator iterator() {
		return new IndexedIterator(this, source.data.entries, startIndex);
	}
}
