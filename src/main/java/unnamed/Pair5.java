/*
 * An immutable pair of two objects that equals any EnumPairMatcher with equal first and second
 * values, so it can match other implementations.
 */
package unnamed;

public final class Pair5 implements EnumPairMatcher {
    public final Object first;
    public final Object second;

    public Pair5(Object first, Object second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public Object getFirst() {
        return first;
    }

    @Override
    public Object getSecond() {
        return second;
    }

    @Override
    public boolean equals(Object other) {
        if (! (other instanceof EnumPairMatcher)) return false;
        EnumPairMatcher that = (EnumPairMatcher) other;
        return Objects2.areEqual(this.first, that.getFirst())
                && Objects2.areEqual(this.second, that.getSecond());
    }

    @Override
    public int hashCode() {
        // The hash is 31 times the first value's hash plus the second's, with null counting as 0;
        // e.g. hashes 2 and 5 give 67.
        int h = 0;
        if (this.first != null) {
            h += this.first.hashCode();
        }
        h *= 31;
        if (this.second != null) {
            h += this.second.hashCode();
        }
        return h;
    }
}
