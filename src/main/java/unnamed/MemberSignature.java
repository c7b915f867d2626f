/*
 * Value object wrapping one signature string. Equality, hashing and toString all derive from that
 * string, so two instances with the same signature are interchangeable as map keys.
 */
package unnamed;

public final class MemberSignature {
    public final String signature;
    public MemberSignature(final String name) {
        this.signature = name;
    }

    @Override
    public final boolean equals(final Object other) {
        boolean result;
        result = true;
        // Identity returns true at once; a null or non-MemberSignature argument fails the
        // instanceof test and gives false.
        if (this != other) {
            if(other instanceof MemberSignature) {
                result = this.signature.equals(((MemberSignature)other).signature);
            } else {
                result = false;
            }
        }
        return result;
    }

    @Override
    public final int hashCode() {
        return this.signature.hashCode();
    }

    @Override
    public final String toString() {
        return Registry.appendAndClose(new StringBuilder("MemberSignature(signature="), this.signature, ')');
    }
}
