/*
 * A suspend lambda that answers whether an int is positive: invoke builds a fresh instance holding
 * the number through create, then runs invokeSuspend on it.
 */
package unnamed;

public final class PositiveCheckSuspend extends RenderableArityLambda implements Continuation3 {
    public int value;

    public PositiveCheckSuspend(int arg1, Continuation2 arg2) {
        super(arg1, arg2);
    }

    @Override
    public final Object invoke(Object arg1, Object arg2) {
        return ((PositiveCheckSuspend)this.create(((Continuation2)arg2), ((Number)arg1).intValue())).invokeSuspend(UnitValue.INSTANCE);
    }

    @Override
    public final Continuation2 create(Continuation2 arg1, Object arg2) {
        PositiveCheckSuspend lambda = new PositiveCheckSuspend(2, arg1);
        lambda.value = ((Number)arg2).intValue();
        return lambda;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        int id = this.value;
        Checks.checkResult(result);
        // The result is checked first; after that, for example, 3 yields true while 0 or -1 yields
        // false.
        return Boolean.valueOf(id > 0);
    }
}
