/*
 * Supplier that reads the current value of a StateSource on every get call and converts it
 * according to mode. Modes 0 and 1 return a new LongValue holding the source's long. Every other
 * mode returns whether the source's Number is greater than zero.
 */
package unnamed;

public final class LazyValueCallable implements Supplier2 {
    public final int mode;
    public final StateSource source;

    public LazyValueCallable(StateSource stateSource, int i) {
        this.mode = i;
        this.source = stateSource;
    }

    @Override
    public final Object get() {
        int mode = this.mode;
        StateSource stateSource = this.source;
        boolean positive = false;
        switch (mode) {
            case 0:
                // A fresh LongValue is built from the source's long rather than returning the
                // source's object itself.
                long value = ((LongValue) stateSource.getValue()).value;
                return new LongValue(value);
            case 1:
                ValueConfig config = ValueDefaults.CONFIG;
                return new LongValue(((LongValue) stateSource.getValue()).value);
            case 2:
                // The test is strictly greater than zero: 0.5 gives true, while 0.0, negatives and
                // NaN give false.
                if (((Number) stateSource.getValue()).floatValue() > 0.0f) {
                    positive = true;
                }
                return Boolean.valueOf(positive);
            default:
                if (((Number) stateSource.getValue()).floatValue() > 0.0f) {
                    positive = true;
                }
                return Boolean.valueOf(positive);
        }
    }
}
