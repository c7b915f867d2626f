/*
 * A supplier that calls perform on its target and returns the unit instance. Both branches of the
 * mode switch do the same thing, so mode does not change the outcome.
 */
package unnamed;

public final class VoidAction implements Supplier2 {
    public final int mode;
    public final ActionTarget target;

    public VoidAction(final ActionTarget target, final int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final Object invoke() {
        final int mode = this.mode;
        final UnitValue instance = UnitValue.INSTANCE;
        final ActionTarget target = this.target;
        switch (mode) {
            case 0: {
                target.perform();
                return instance;
            }
            default: {
                target.perform();
                return instance;
            }
        }
    }
}
