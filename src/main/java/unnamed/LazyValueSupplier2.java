/*
 * Computes a value chosen by kind. Kind 0 runs the owner's update and returns Unit2.INSTANCE, and
 * kind 1 wraps the owner's offset in a LongValue. Any other kind maps position 0 through the
 * VariantStore held in the owner's coordinates.
 */
package unnamed;

public final class LazyValueSupplier2 implements Supplier2 {
    public final int kind;
    public final Owner4 owner;

    public LazyValueSupplier2(Owner4 owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final Object compute() {
        int kind = this.kind;
        Owner4 owner4 = this.owner;
        switch (kind) {
            case 0:
                owner4.update();
                return Unit2.INSTANCE;
            case 1:
                return new LongValue(owner4.offset);
            default:
                VariantStore variantStore = (VariantStore) owner4.coordinates.getValue();
                // With no store in coordinates, the fixed constant is returned in place of a
                // mapped position.
                long position = variantStore != null ? variantStore.toRootPosition(0L) : 9205357640488583168L;
                return new LongValue(position);
        }
    }
}
