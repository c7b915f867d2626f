/*
 * An immutable holder for two Invokable values, exposed as first and second.
 */
package unnamed;

public final class FunctionPair {
    public final Invokable first;
    public final Invokable second;

    public FunctionPair(Invokable function1, Invokable function12) {
        this.first = function1;
        this.second = function12;
    }
}
