/*
 * Function reference whose get creates a new ScalarBox on each call. The static block builds one
 * instance describing the no-argument ScalarBox constructor and does not keep it.
 */
package unnamed;

public final class ScalarHolder extends FunctionReferenceBase implements Supplier2 {
    public static final int KIND;

    static {
        KIND = 0;
        new ScalarHolder(0, ScalarBox.class, "<init>", "<init>()V", 0);
    }

    public ScalarHolder(int arity, Class owner, String name, String signature, int flags) {
        super(arity, owner, name, signature, flags);
    }

    @Override
    public final Object get() {
        return new ScalarBox();
    }
}
