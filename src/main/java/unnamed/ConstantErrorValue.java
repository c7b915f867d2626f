/*
 * A constant that carries only a message: evaluating it yields an ERROR_CONSTANT_VALUE error built
 * from that message, and asking for its raw value throws.
 */
package unnamed;

public final class ConstantErrorValue extends ConstantValueBase {
    public final String message;

    public ConstantErrorValue(String message) {
        // The unit value goes to the base because this constant has no real value.
        super(UnitValue.INSTANCE);
        this.message = message;
    }

    @Override
    public final ValueType evaluate(Lookup lookup) {
        String[] arg = new String[]{this.message};
        return ErrorFactory.create(ErrorType.ERROR_CONSTANT_VALUE, arg);
    }

    @Override
    public final Object getValue() {
        throw new UnsupportedOperationException();
    }

    @Override
    public final String toString() {
        return this.message;
    }
}
