/*
 * An entry that reports whether it is currently in the list it was built with; its start and end
 * values and anchors start out null.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public final class ContainerEntry implements ListMember {
    public final int kind;
    public final List container;
    public Float startValue;
    public Float endValue;
    public Anchor startAnchor;
    public Anchor endAnchor;

    public ContainerEntry(int kind, ArrayList container) {
        this.kind = kind;
        this.container = container;
        this.startValue = null;
        this.endValue = null;
        this.startAnchor = null;
        this.endAnchor = null;
    }

    @Override  // unnamed.ListMember
    public final boolean isInList() {
        // contains uses equals, which this class leaves as identity, so only this exact instance
        // counts.
        return this.container.contains(this);
    }
}
