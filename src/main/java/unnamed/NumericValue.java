/*
 * Abstract smali value that gives its number as a boxed Number, an int, a long and a size.
 */
package unnamed;

public abstract class NumericValue extends SmaliValue {
    public abstract Number getNumber();

    public abstract int getIntValue();

    public abstract int getSize();

    public abstract long getLongValue();
}
