/*
 * Handles state-type tokens: events write their value into the slot's task, and copying one task
 * to another moves the source's state parameter and state into the target.
 */
package unnamed;

public final class StateCopyTask extends TaskBase {
    @Override
    public final void onEvent(Event event) {
        ValueEvent valueEvent = (ValueEvent) event;

        ((Task) slot).setValue(valueEvent.value);
    }

    @Override
    public final TokenType getTokenType() {
        return TokenType.STATE;
    }

    @Override
    public final void copyFrom(TaskBase other) {
        super.copyFrom(other);

        Task source = (Task) ((StateCopyTask) other).slot;
        Task target = (Task) slot;
        KeyEntry entry = source.state.entry;
        // A missing entry sets the target's parameter to null.
        ParameterRef parameter = (ParameterRef) (entry != null ? entry.getKey() : null);
        // The parameter is set before copyState runs on the target.
        target.state.setParameter(parameter);
        target.copyState(source);
    }

    public StateCopyTask(AbstractSlot slot, TokenType type) {
        super(slot, type);
    }
}
