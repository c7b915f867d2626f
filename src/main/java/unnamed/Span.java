/*
 * Marks a range by offset and length inside a dex instruction and carries two link lists tagged 0
 * and 1; new cursors start on the first list.
 */
package unnamed;

public final class Span {
    public final LinkList firstList;
    public final LinkList secondList;
    public AbstractDexInstruction container;
    public int offset;
    public int length;

    public Span(DexInstruction container, int offset, int length) {
        firstList = new LinkList(0);
        secondList = new LinkList(1);
        this.container = container;
        this.offset = offset;
        this.length = length;
    }

    public final LinkCursor newCursor() {
        return new LinkCursor(firstList, this);
    }
}
