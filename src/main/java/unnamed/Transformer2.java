/*
 * Single-method contract that turns a Context3 into a Result2.
 */
package unnamed;

public interface Transformer2 {
    Result2 transform(Context3 context);
}
