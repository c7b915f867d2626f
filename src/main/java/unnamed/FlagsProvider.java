/*
 * Callable descriptor that also reports the external, infix, inline, suspend and operator
 * modifiers.
 */
package unnamed;

public interface FlagsProvider extends CallableDescriptor, FunctionType {
    boolean isExternal();

    boolean isInfix();

    boolean isInline();

    @Override
    boolean isSuspend();

    boolean isOperator();
}
