/*
 * Three shared strategies, picked by kind, that produce an ordered result from a state machine's
 * config: forward, backward, or one that refuses to run.
 */
package unnamed;

public final class OrderKind extends OrderStrategy {
    public static final OrderKind ORDERED = new OrderKind(0);
    public static final OrderKind UNSUPPORTED = new OrderKind(1);
    public static final OrderKind REVERSED = new OrderKind(2);
    public final int kind;

    public OrderKind(int kind) {
        super();
        this.kind = kind;
    }

    @Override  // unnamed.OrderStrategy
    public final OrderedResult apply(StateMachine arg2, OrderInput arg3) {
        switch(this.kind) {
            case 0: {
                arg2.getClass();
                arg3.getClass();
                return arg2.config.forward(((OrderInput)arg3));
            }
            case 1: {
                arg2.getClass();
                arg3.getClass();
                throw new UnsupportedOperationException("Should not be called");
            }
        }
        // Every kind other than 0 and 1, such as REVERSED with 2, falls through to the backward
        // path. The getClass calls only reject null arguments.
        arg2.getClass();
        arg3.getClass();
        return arg2.config.backward(((OrderInput)arg3));
    }
}
