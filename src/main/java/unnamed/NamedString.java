package unnamed;

/**
 * Wraps a string value; it is also its display text.
 */
public final class NamedString implements Result2 {
    /**
     * getName and toString both return value, so the name and the display text are always
     * identical.
     */
    public final String value;

    public NamedString(String value) {
        this.value = value;
    }

    @Override
    public final String getName() {
        return value;
    }

    @Override
    public final InstructionFactory getFactory() {
        return DefaultSettings2.defaults;
    }

    @Override
    public final String toString() {
        return value;
    }
}
