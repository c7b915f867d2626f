/*
 * Provides a single shared arity-1 function reference to Iterable.iterator, whose invoke calls
 * iterator on the receiver.
 */
package unnamed;

public final class IterableIteratorFunction extends FunctionReferenceBase implements Invokable {
    public static final IterableIteratorFunction INSTANCE = new IterableIteratorFunction(1, Iterable.class, "iterator", "iterator()Ljava/util/Iterator;", 0);

    public IterableIteratorFunction(int arity, Class owner, String name, String signature, int flags) {
        super(arity, owner, name, signature, flags);
    }

    /**
     * A receiver that is not an Iterable fails with a ClassCastException.
     */
    @Override
    public final Object invoke(Object receiver) {
        return ((Iterable) receiver).iterator();
    }
}
