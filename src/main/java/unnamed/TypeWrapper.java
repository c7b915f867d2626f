package unnamed;

/**
 * Wrapper around a {@link Dispatcher2} that also stores a {@link Class}.
 */
public final class TypeWrapper extends DispatcherHolder {
    /**
     * Class stored alongside the dispatcher, set once at construction.
     */
    public final Class type;

    public TypeWrapper(Dispatcher2 disp, Class t) {
        super(disp);
        type = t;
    }
}
