/*
 * Immutable record of a selection in a text source: an id, an anchor, start and end offsets, and a
 * previous offset. getCrossing compares start with end, and getPositionAt builds a SelectionOffset
 * for any offset, tagged with this id.
 */
package unnamed;

public final class SelectionInfo {
    public final long id;
    public final int anchor;
    public final int start;
    public final int end;
    public final int prevOffset;
    public final TextSource text;

    public SelectionInfo(long id, int anchor, int start, int end, int prevOffset, TextSource text) {
        this.id = id;
        this.anchor = anchor;
        this.start = start;
        this.end = end;
        this.prevOffset = prevOffset;
        this.text = text;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("SelectionInfo(id=");
        sb.append(this.id);
        sb.append(", range=(");
        sb.append(this.start);
        sb.append('-');
        // Each boundary is printed followed by what Checks.textAt returns for that offset in the
        // text source.
        sb.append(Checks.textAt(this.text, this.start));
        sb.append(',');
        sb.append(this.end);
        sb.append('-');
        sb.append(Checks.textAt(this.text, this.end));
        sb.append("), prevOffset=");
        return HashUtil2.appendClose(sb, this.prevOffset, ')');
    }

    public final SelectionOffset getPositionAt(int offset) {
        return new SelectionOffset(Checks.textAt(this.text, offset), offset, this.id);
    }

    /**
     * A start of 7 with an end of 3 gives CROSSED, a start of 3 with an end of 7 gives
     * NOT_CROSSED, and equal offsets give COLLAPSED.
     */
    public final CrossingState getCrossing() {
        int i = this.start;
        int i2 = this.end;
        if (i < i2) {
            return CrossingState.NOT_CROSSED;
        }
        if (i > i2) {
            return CrossingState.CROSSED;
        }
        return CrossingState.COLLAPSED;
    }
}
