/*
 * Evaluates a comparison on two operand sources, chosen by mode, each time c() is called.
 */
package unnamed;

public final class ComparisonCondition implements d12 {

    public final int mode;
    public final sq5 operands;

    public ComparisonCondition(sq5 operands, int mode) {
        this.mode = mode;
        this.operands = operands;
    }

    @Override
    public final Object c() {
        // Mode 0 tests whether a is below b. Any other mode tests only whether a is above zero and
        // ignores b, so mode 1 with a = 0.5 gives true.
        switch (mode) {
            case 0: {
                return operands.a.g() < operands.b.g();
            }
            default: {
                return operands.a.g() > 0.0f;
            }
        }
    }

}
