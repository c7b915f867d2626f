/*
 * Contract for a value sink with indexed slot setters, a settable value and lifecycle calls. flush
 * does nothing by default, and writeTo hands getValue() and the given value to a continuation.
 */
package unnamed;

public interface Emitter {
    void clear();

    void finish();

    default void flush() {
    }

    Object getValue();

    void setField(int i, Object value);

    void setIndexed(int i, Object value);

    void setPair(int i, int i2);

    void setTriple(int i, int i2, int i3);

    void setValue(Object value);

    default void writeTo(Continuation3 continuation3, Object value) {
        continuation3.accept(getValue(), value);
    }
}
