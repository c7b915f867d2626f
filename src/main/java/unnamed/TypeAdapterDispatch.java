package unnamed;

/**
 * The callback RootAuthorizer hands to the su request. A grant has already flushed the pending
 * work when it runs, so it only logs the outcome.
 */
public final class TypeAdapterDispatch implements Invokable {
    /** kind selects the merged callback; 19, the su authorization outcome, is the only one any file uses. */
    public TypeAdapterDispatch(int kind) {
    }

    @Override
    public Object invoke(Object granted) {
        Log2.log("I", "Root: su authorization " + (Boolean.TRUE.equals(granted) ? "granted" : "denied"));
        return null;
    }
}
