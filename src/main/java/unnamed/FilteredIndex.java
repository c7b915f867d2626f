/*
 * Copies a reader's header and builds an IndexSet holding the keys of those entries, collected by
 * collectEntries(4, reader), that pass the filter. The set is sized for all collected entries, not
 * only the matches.
 */
package unnamed;

import java.util.List;

public final class FilteredIndex {
	public final IndexHeader header;
	public final IndexSet indexSet;

	public FilteredIndex(final IndexReader reader, final IndexFilter filter) {
		this.header = reader.header;
		final List all = IndexReader.collectEntries(4, reader);
		this.indexSet = new IndexSet(all.size());
		for (int i = 0, size = all.size(); i < size; i++) {
			final IndexReader entry = (IndexReader) all.get(i);
			if (filter.test(entry.key)) {
				this.indexSet.add(entry.key);
			}
		}
	}
}
