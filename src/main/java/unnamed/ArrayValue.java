/*
 * Wraps a list of elements as a value whose equality, hash code and text form all delegate to that
 * list, so two instances are equal when their lists hold equal elements in the same order.
 */
package unnamed;

import java.util.ArrayList;

public final class ArrayValue extends BaseValue {
    public final ArrayList elements;

    public ArrayValue(ArrayList elements) {
        this.elements = elements;
    }

    @Override
    public final boolean equals(Object o) {
        if (this != o) {
            if (o instanceof ArrayValue) {
                ArrayValue other = (ArrayValue) o;
                if (this.elements.equals(other.elements)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        return this.elements.hashCode();
    }

    @Override
    public final String toString() {
        return "ArrayValue(" + this.elements + ")";
    }
}
