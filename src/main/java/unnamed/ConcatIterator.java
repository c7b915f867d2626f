/*
 * Chains element sources into one iterator that silently skips null elements. nextNonNull drains
 * first, then second, then any iterators supplied through the iterators field, and caches one
 * element of lookahead in nextElement. hasNext fills that cache and next consumes it.
 */
package unnamed;

import java.util.Iterator;

public final class ConcatIterator implements Iterator {
	public Iterator currentIterator;
	public final Iterator iterators;
	public Object nextElement;
	public Iterator first;
	public Iterator second;

	public ConcatIterator(Iterator first, Iterator second) {
		this.first = first;
		this.second = second;
		this.iterators = null;
	}

	public static Iterator concat(final Iterator first, final Iterator second) {
		// Returns an input unchanged when the other is already empty, avoiding a wrapper.
		return (!first.hasNext()) ? second : (!second.hasNext()) ? first : new ConcatIterator(first, second);
	}

	/**
	 * Returns the cached element if present. Exhausted sources are set to null so they are not
	 * polled again.
	 */
	public final Object nextNonNull() {
		Object n;
		if ((n = this.nextElement) != null)
			return n;
		Iterator first = this.first;
		if (first != null) {
			do {
				if (!first.hasNext()) {
					this.first = null;
					break;
				}
				n = first.next();
			} while (n == null);
			if (n != null) {
				this.nextElement = n;
				return n;
			}
		}
		Iterator second = this.second;
		if (second != null) {
			do {
				if (!second.hasNext()) {
					this.second = null;
					break;
				}
				n = second.next();
			} while (n == null);
			if (n != null) {
				this.nextElement = n;
				return n;
			}
		}
		Iterator currentIterator = this.currentIterator,
			iterators = this.iterators;
		if (currentIterator == null) {
			if (iterators == null) {
				currentIterator = null;
			} else {
				// Skips null entries in the source of iterators.
				for (currentIterator = null; iterators.hasNext() && currentIterator == null; ) {
					currentIterator = (Iterator) iterators.next();
				}
				this.currentIterator = currentIterator;
			}
		}
		while (currentIterator != null) {
			do {
				if (!currentIterator.hasNext()) {
					this.currentIterator = null;
					if (iterators == null) {
						currentIterator = null;
					} else {
						for (currentIterator = null; iterators.hasNext() && currentIterator == null; ) {
							currentIterator = (Iterator) iterators.next();
						}
						this.currentIterator = currentIterator;
					}
					break;
				}
				n = currentIterator.next();
			} while (n == null);
			if (n != null) {
				this.nextElement = n;
				return n;
			}
		}
		this.nextElement = null;
		return null;
	}

	public final boolean hasNext() {
		return this.nextNonNull() != null;
	}

	public final Object next() {
		Object n;
		if ((n = this.nextNonNull()) == null) {
			Failures.noSuchElement();
			return null;
		}
		// Clearing the cache makes the next call advance instead of returning the same element.
		this.nextElement = null;
		return n;
	}
}
