package unnamed;

public final class DispatchedLambda implements Continuation3 {
    public final int id;
    public final Object receiver;
    public final int flags;
    public final Object owner;
    public final Object context;
    public final int mask;

    /**
     * This constructor always sets id 0.
     */
    public DispatchedLambda(Object receiver, int flags, DelegateOwner owner,
                            qq0 context, int mask) {
        this.id = 0;
        this.receiver = receiver;
        this.flags = flags;
        this.owner = owner;
        this.context = context;
        this.mask = mask;
    }

    @Override // unnamed.Continuation3
    public final Object invoke(Object first, Object second) {
        // id picks the call target; any id other than 0 or 1 goes to route.
        switch (this.id) {
            case 0: {
                DelegateOwner delegateOwner = (DelegateOwner) this.owner;
                qq0 lambda = (qq0) this.context;
                Composer2 composer = (Composer2) first;
                ((Number) second).intValue();
                // For id 0, mask carries the spread bits; for ids 1 and 2, flags does and mask
                // passes through unchanged.
                Navigation.navigate(this.receiver, this.flags, delegateOwner, lambda, composer, AnalysisUtils.spreadBits(this.mask | 1));
                return UnitValue.INSTANCE;
            }
            case 1: {
                String text = (String) this.receiver;
                Supplier2 supplier = (Supplier2) this.owner;
                ComposerLambda composerLambda = (ComposerLambda) this.context;
                Composer2 composer = (Composer2) first;
                ((Number) second).intValue();
                RouteBuilder.render(text, supplier, composerLambda, composer, AnalysisUtils.spreadBits(this.flags | 1), this.mask);
                return UnitValue.INSTANCE;
            }
            default: {
                String text = (String) this.receiver;
                String secondText = (String) this.owner;
                qq0 lambda = (qq0) this.context;
                Composer2 composer = (Composer2) first;
                ((Number) second).intValue();
                RouteBuilder.route(text, secondText, lambda, composer, AnalysisUtils.spreadBits(this.flags | 1), this.mask);
                return UnitValue.INSTANCE;
            }
        }
    }

    /**
     * Takes the owner and context in their stored roles; id selects the branch in invoke.
     */
    public DispatchedLambda(String receiver, Object owner, Object context, int flags, int mask, int id) {
        this.id = id;
        this.receiver = receiver;
        this.owner = owner;
        this.context = context;
        this.flags = flags;
        this.mask = mask;
    }
}
