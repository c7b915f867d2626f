/*
 * Adapts ContextHandler.handle to a Consumer that is tied to one target, and uses kind to choose
 * which handle overload receives each consumed object.
 */
package unnamed;

import java.util.function.Consumer;

public final class DispatchingConsumer implements Consumer {
    public final int kind;
    public final ContextHandler owner;
    public final ClassContext target;

    public DispatchingConsumer(final ContextHandler owner, final ClassContext target, final int kind) {
        this.kind = kind;
        this.owner = owner;
        this.target = target;
    }

    @Override
    public final void accept(final Object obj) {
        final int kind = this.kind;
        final ClassContext target = this.target;
        final ContextHandler owner = this.owner;
        switch (kind) {
            case 0: {
                // kind 0 casts the object to PrimaryValue. Every other kind, not only 1, casts it
                // to SecondaryValue. An object of the wrong type throws ClassCastException.
                owner.handle(target, (PrimaryValue)obj);
                return;
            }
            default: {
                owner.handle(target, (SecondaryValue)obj);
                return;
            }
        }
    }
}
