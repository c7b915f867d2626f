package unnamed;

import java.io.StringWriter;

/**
 * Expression that writes an operator together with a wrapped expression.
 */
public final class ExpressionWrapper extends Expression {

    /**
     * Kind: operator, then the operand's body and a closing parenthesis.
     */
    static final int KIND_PREFIX = 0;

    /**
     * Kind: operator between the operand's prefix and suffix.
     */
    static final int KIND_PREFIX_SUFFIX = 1;

    /**
     * The kind of wrapper.
     */
    public final int kind;

    /**
     * The operator text.
     */
    public final String operator;

    /**
     * The wrapped expression.
     */
    public final Expression operand;

    /**
     * Creates an expression wrapper.
     *
     * @param operator the operator text
     * @param expression the expression to wrap
     * @param kind the wrapper kind
     */
    public ExpressionWrapper(String operator, Expression expression, int kind) {
        // KIND_PREFIX_SUFFIX passes 48 to the superclass; every other kind passes 14.
        super(kind == KIND_PREFIX_SUFFIX ? 48 : 14);
        this.kind = kind;
        this.operator = operator;
        this.operand = expression;
    }

    /**
     * Returns whether this wrapper is simple.
     *
     * @return for KIND_PREFIX_SUFFIX whether the operand is simple
     */
    @Override
    public boolean isSimple() {
        switch (kind) {
            case KIND_PREFIX_SUFFIX:
                // Only prefix-suffix wrappers depend on the operand; other kinds use the
                // superclass answer.
                return operand.isSimple();
            default:
                return super.isSimple();
        }
    }

    /**
     * Writes the prefix.
     *
     * @param writer the string writer
     */
    @Override
    public final void writePrefix(StringWriter writer) {
        int kind = this.kind;
        String operator1 = this.operator;
        Expression expression = this.operand;
        switch (kind) {
            // KIND_PREFIX writes its whole text here, closing parenthesis included, so writeSuffix
            // adds nothing for it.
            case KIND_PREFIX:
                writer.write(operator1);
                expression.writeBody(writer);
                writer.write(")");
                return;
            default:
                expression.writePrefix(writer);
                // The space and opening parenthesis written here must use the same conditions as
                // writeSuffix, or parentheses will not balance.
                if (expression.needsGrouping()) {
                    writer.write(" ");
                }
                if (expression.needsGrouping() || expression instanceof OperatorExpression) {
                    writer.write("(");
                }
                writer.write(operator1);
                return;
        }
    }

    /**
     * Writes the suffix.
     *
     * @param writer the string writer
     */
    @Override
    public void writeSuffix(StringWriter writer) {
        switch (kind) {
            case KIND_PREFIX_SUFFIX: {
                Expression expression = this.operand;
                // Closes the parenthesis opened in writePrefix under the identical condition,
                // before the operand's own suffix.
                if (expression.needsGrouping() || expression instanceof OperatorExpression) {
                    writer.write(")");
                }
                expression.writeSuffix(writer);
                break;
            }
        }
    }
}
