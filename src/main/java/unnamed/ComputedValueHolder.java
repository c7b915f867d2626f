/*
 * ValueHolder that stores no value of its own: each readValue runs the computer against the given
 * LocalMap and returns its result. Two holders are equal, and hash alike, exactly when their
 * computers are equal.
 */
package unnamed;

public final class ComputedValueHolder implements ValueHolder {
    public final Invokable computer;

    public ComputedValueHolder(Invokable computer) {
        this.computer = computer;
    }

    @Override
    public final Object readValue(LocalMap map) {
        return computer.invoke(map);
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Equality rests only on the computer, which keeps it consistent with hashCode.
        if (o instanceof ComputedValueHolder) {
            return computer.equals(((ComputedValueHolder) o).computer);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return this.computer.hashCode();
    }

    @Override
    public final String toString() {
        return "ComputedValueHolder(compute=" + computer + ")";
    }
}
