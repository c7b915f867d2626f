/*
 * Computes a value chosen by kind: kind 0 resolves the holder's descriptor through the holder, and
 * any other kind returns the holder itself.
 */
package unnamed;

public final class LazyValueSupplier implements Supplier2 {
    public final int kind;
    public final ValueHolder holder;

    public LazyValueSupplier(ValueHolder holder, int kind) {
        this.kind = kind;
        this.holder = holder;
    }

    @Override
    public final Object compute() {
        int kind = this.kind;
        ValueHolder holder = this.holder;
        switch (kind) {
            case 0:
                return holder.resolve(holder.descriptor);
            default:
                return holder;
        }
    }
}
