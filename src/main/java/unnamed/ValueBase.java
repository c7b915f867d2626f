/*
 * Shared base for values: each instance reports order 30, compares with other values by order
 * alone, and renders itself through a ValuePrinter.
 */
package unnamed;

import java.io.IOException;
import java.io.StringWriter;

public abstract class ValueBase implements Value {

    @Override
    public int getOrder() {
        return 30;
    }

    @Override
    public String toString() {
        StringWriter sw = new StringWriter();
        try {
            ValuePrinter writer = new ValuePrinter(sw);
            writer.print(this);
        } catch (IOException e) {
            Logger3.log("Unexpected IOException");
            // An IOException while printing is logged, and toString yields null rather than
            // partial text.
            return null;
        }
        return sw.toString();
    }

    @Override
    public int compareTo(Object o) {
        Value other = (Value) o;
        return Integer.compare(this.getOrder(), other.getOrder());
    }

    @Override
    public boolean equals(Object obj) {
        // This base treats any two ValueBase objects as equal, and a hash of 0 for all of them
        // keeps that consistent.
        if (obj instanceof ValueBase) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        return 0;
    }
}
