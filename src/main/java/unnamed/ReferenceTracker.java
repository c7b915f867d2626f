/*
 * Tracks one current Instruction2 on behalf of a TryNode source. setCurrent attaches the tracker
 * to each new non-null instruction, takeCurrent forgets an instruction once it reports being
 * removed, and isClosed defers to the source.
 */
package unnamed;

public abstract class ReferenceTracker implements TrackedReference {
    public final TryNode source;

    public Instruction2 current;

    public ReferenceTracker(TryNode source) {
        this.source = source;
    }

    @Override
    public final void setCurrent(Instruction2 current) {
        // Setting the same instruction again does nothing, so attach is not repeated.
        if (current != this.current) {
            this.current = current;
            if (current != null) {
                current.attach(this);
            }
        }
    }

    @Override
    public final boolean isClosed() {
        return source.isClosed();
    }

    @Override
    public final Instruction2 takeCurrent() {
        Instruction2 current = this.current;

        // A removed instruction is cleared here, which means it is dropped on the first read after
        // its removal.
        if (current != null && current.isRemoved()) {
            current = null;
            this.current = null;
        }

        return current;
    }

    @Override
    public void onDetach() {
        // No-op
    }
}
