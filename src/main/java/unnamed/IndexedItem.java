/*
 * Item whose display position is its one-based index, shifted by an optional extension offset, and
 * whose ordering follows that index.
 */
package unnamed;

public final class IndexedItem extends NameHolder {
	public static final int SORT_LEVEL;

	static {
		SORT_LEVEL = 0;
	}

	@Override
	public final ItemTag getTag() {
		return null;
	}

	/**
	 * Example: index 4 yields 5, or 15 when an IndexBase extension holds offset 10.
	 */
	public final int getDisplayIndex() {
		IndexBase ext = (IndexBase) getExtension(IndexBase.class);
		int position = this.index;
		if (ext != null) {
			position++;
			return ext.offset.get() + position;
		}
		position++;
		return position;
	}

	@Override
	public final int compareTo(Object other) {
		return compareToItem((NameHolder) other);
	}

	@Override
	public final String toString() {
		return MiscUtils2.formatByte((byte) getDisplayIndex()) + ":" + name;
	}

	@Override
	public final int compareToItem(NameHolder other) {
		// A null argument compares greater, so this item sorts before it.
		if (other == null) {
			return -1;
		}
		return Integer.compare(index, other.index);
	}

	@Override
	public final void clear() {}

	public IndexedItem(boolean setValue) {
		super(setValue);
	}
}
