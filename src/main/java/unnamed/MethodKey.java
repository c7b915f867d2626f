/*
 * Instruction matcher holding one MethodId. It matches an instruction whose unwrapped constant
 * operand equals that key. Two matchers are equal when their keys are equal, and the hash comes
 * from the key's name alone.
 */
package unnamed;

public final class MethodKey extends InsnMatcher {
    /**
     * the method key itself
     */
    public final MethodId key;

    /**
     * Constructs an instance.
     *
     * @param key the method key itself
     */
    public MethodKey(MethodId key) {
        super();

        // Rejects a null key up front, so equals, hashCode and toString can read key without null
        // checks.
        if (key == null) {
            throw new NullPointerException();
        }

        this.key = key;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }

        if (!(other instanceof MethodKey)) {
            return false;
        }

        MethodKey otherLk = (MethodKey) other;

        if (!Objects2.areEqual(this.key, otherLk.key)) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        return key.name.hashCode();
    }

    @Override
    public MatchOutcome matches(InsnUse let, int useIndex) {
        Operand operand = let.insn.operand();
        // Assumes the unwrapped operand is a ConstantHolder whose value is a MethodId. Any other
        // operand throws ClassCastException instead of returning NO_MATCH.
        MethodId other = (MethodId) ((ConstantHolder) Operands.unwrap(operand)).value;

        return other.equals(this.key) ? MatchOutcome.MATCH : MatchOutcome.NO_MATCH;
    }

    @Override
    public String toString() {
        // Produces text starting with "(method:", then the key's name, then ')'.
        return TextUtil.appendTail(new StringBuilder("(method:"), key.name, ')');
    }
}
