/*
 * Invokable that sets a flag on its FlagTarget argument. With negate false the flag takes the
 * supplier's boolean; with negate true it is set to false and the supplier is never called.
 */
package unnamed;

public final class ConditionFlagSetter extends AbstractIntConstant implements Invokable {
    public final boolean negate;
    public final Supplier2 condition;

    public ConditionFlagSetter(Supplier2 condition, boolean negate) {
        super(1);
        this.condition = condition;
        this.negate = negate;
    }

    @Override
    public final Object invoke(Object obj) {
        ((FlagTarget) obj).setFlag((!negate) && (Boolean) (condition.get()));
        return UnitValue.INSTANCE;
    }
}
