/*
 * An accessor whose get chooses how to read its target by an integer kind fixed at construction.
 * Kinds 0 and 1 read a Holder's value field, kind 3 yields the target's simple class name, and
 * every other kind asks a ValueSupplier. getValue only forwards to get, while the type comes from
 * Formatter.TYPE_SYSTEM and the getter from the delegate accessor.
 */
package unnamed;

public final class FieldValueAccessor extends BaseAccessor implements Accessor {
    public final int kind;
    public FieldValueAccessor(final int context, final int kind, final Class receiver, final Object target, final String name, final String state) {
        super(target, receiver, name, state, context);
        this.kind = kind;
    }

    @Override
    public final TypeDescriptor getType() {
        return Formatter.TYPE_SYSTEM.describe(this);
    }

    @Override
    public final Object getValue() {
        return this.get();
    }

    @Override
    public final Object get() {
        switch (this.kind) {
            case 0:
                return ((Holder)this.target).value;
            case 1:
                return ((Holder)this.target).value;
            case 2:
                return ((ValueSupplier)this.target).getValue();
            case 3:
                return this.target.getClass().getSimpleName();
            case 4:
                return ((ValueSupplier)this.target).getValue();
        }
        // Any kind outside 0 to 4 also reads through ValueSupplier; a target of another type fails
        // here with ClassCastException.
        return ((ValueSupplier)this.target).getValue();
    }

    @Override
    public final ValueGetter getGetter() {
        return ((Accessor) this.getDelegate()).getGetter();
    }
}
