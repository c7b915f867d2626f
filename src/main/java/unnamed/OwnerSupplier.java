/*
 * Supplies a value from a LazyPropertyGetter. Kind 0 returns a new DelegatingProvider on every
 * call, and any other kind returns owner.resolve().
 */
package unnamed;

public final class OwnerSupplier implements Supplier2 {
    public OwnerSupplier(LazyPropertyGetter owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final Object get() {
        switch (this.kind) {
            case 0: return new DelegatingProvider(this.owner);
            default: return this.owner.resolve();
        }
    }

    public final LazyPropertyGetter owner;
    public final int kind;
}
