/*
 * A named key/value node whose identity is its name string. Every instance passes the same static
 * Key to the superclass.
 */
package unnamed;

public final class CoroutineName extends AbstractKeyedNode {
    public static final ObjectFactory Key = new ObjectFactory(26);
    public final String name;

    public CoroutineName(String str) {
        super(Key);
        this.name = str;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CoroutineName)) {
            return false;
        }
        // Two instances are equal when their names match. This agrees with hashCode, which hashes
        // only the name.
        if (!Objects2.areEqual(this.name, ((CoroutineName) obj).name)) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        // String.hashCode is called on name, so a null name throws here.
        return this.name.hashCode();
    }

    public final String toString() {
        return HashCombiner.combine(new StringBuilder("CoroutineName("), this.name, ')');
    }
}
