package unnamed;

/**
 * Clears the owner's state flag, stores the two values in that state and passes the state to the
 * provider's callback, if one is set.
 */
public final class ResetStateAction extends AbstractIntConstant
        implements Supplier2 {

    public final StateOwner owner;
    public final long startValue;
    public final long endValue;
    public final StateProvider provider;

    /**
     * Creates the action.
     *
     * @param owner target state
     * @param startValue start value
     * @param endValue end value
     * @param provider provider supplier
     */
    public ResetStateAction(StateOwner owner, long startValue, long endValue, StateProvider provider) {
        super(0);
        this.owner = owner;
        this.startValue = startValue;
        this.endValue = endValue;
        this.provider = provider;
    }

    @Override
    public Object runAction() {
        // The flag and both values are set before the callback runs, so the callback sees the new
        // state.
        this.owner.getState().active = false;
        this.owner.getState().start = this.startValue;
        this.owner.getState().end = this.endValue;
        var segment = this.provider.source;
        Invokable flow = segment.getCallback();
        // With no callback set, only the state is updated. Unit is returned either way.
        if (flow != null) {
            flow.invoke(this.owner.getState());
        }
        return UnitValue.INSTANCE;
    }

}
