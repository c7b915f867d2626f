/*
 * Matches when the context finds a value for this matcher's name and required flag in the fourth
 * argument; the key and inserter arguments are ignored.
 */
package unnamed;

public final class ValueMatcher extends ValueMatcherBase {
    @Override
    public final boolean matches(EvalContext context, Object key, Object inserter, Object consumeLayoutPhase) {
        return context.findValue(consumeLayoutPhase, this.name, this.required) != null;
    }

    public ValueMatcher(String name, boolean required) {
        super(name, required);
    }
}
