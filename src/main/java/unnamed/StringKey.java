/*
 * A constant key of object type that wraps a string and takes its hash from that string at
 * construction.
 */
package unnamed;

public class StringKey extends KeyBase {
    public final String text;

    public StringKey(final String text) {
        this.text = text;
        // A null text throws NullPointerException at this point.
        this.hash = text.hashCode();
    }

    @Override
    public final String getText() {
        return this.text;
    }

    @Override
    public final ValueType getType() {
        return ValueType.OBJECT;
    }

    @Override
    public boolean matchesKey(Object object) {
        // The argument must be a StringKey; any other type throws ClassCastException.
        return text.equals(((StringKey) object).text);
    }

    @Override
    public String toString() {
        return text;
    }

    @Override
    public final boolean isConstant() {
        return true;
    }
}
