/*
 * Wraps an int kind as a FloatValued element whose readFloat is 1 for any non-zero kind and 0
 * otherwise. Every other override makes the same call on both branches of its kind test, passing
 * this to the operation or to the ValueUtils filter and combine helpers, so kind changes only
 * readFloat.
 */
package unnamed;

public final class VisitorKind implements FloatValued {
    public static final VisitorKind ZERO = new VisitorKind(0);

    public final int kind;

    public VisitorKind(int kind) {
        this.kind = kind;
    }

    @Override
    public float readFloat() {
        // For example, kind 5 or -1 reads as 1f.
        return (kind != 0) ? 1f : 0f;
    }

    @Override
    public Object evaluate(Continuation3 operation, Object initial) {
        if (kind != 0) {
            return operation.invoke(initial, this);
        } else {
            return operation.invoke(initial, this);
        }
    }

    @Override
    public ContextElement compile(ContextKey key) {
        return kind != 0 ? ValueUtils.filterByKey(this, key) : ValueUtils.filterByKey(this, key);
    }

    @Override
    public Transformable combine(Transformable other) {
        return (kind != 0) ? ValueUtils.combineFilters(this, other) : ValueUtils.combineFilters(this, other);
    }

    @Override
    public Transformable bind(ContextKey key) {
        return kind != 0 ? ValueUtils.filterByKeyOrEmpty(this, key) : ValueUtils.filterByKeyOrEmpty(this, key);
    }
}
