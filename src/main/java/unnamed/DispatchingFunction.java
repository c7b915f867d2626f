/*
 * Packs several two-argument composable calls into one class. kind picks the target call, and
 * receiver and extra hold its captured arguments. invoke casts them back to their types and calls
 * the target, passing the composer from the first argument; each branch returns Unit2.INSTANCE.
 */
package unnamed;

public final class DispatchingFunction implements Continuation3 {
    public final int kind;
    public final Object receiver;
    public final Object extra;
    public final int flags;

    /**
     * The first constructor argument becomes flags and the second becomes kind, the reverse of the
     * field order.
     */
    public DispatchingFunction(int i, int i2, Object receiver, Object extra) {
        this.kind = i2;
        this.receiver = receiver;
        this.extra = extra;
        this.flags = i;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        // Kinds 0 to 4 select label, dialog, lambda, single-provision and multi-provision calls,
        // and any other kind renders through a ContentHolder. receiver must match its branch's
        // cast, or a ClassCastException follows.
        switch (this.kind) {
            case 0: {
                String str = (String) this.receiver;
                Supplier2 supplier2 = (Supplier2) this.extra;
                Composer2 composer = (Composer2) p1;
                ((Integer) p2).intValue();
                MathUtils.label(str, supplier2, composer, AnalysisUtils.spreadBits(this.flags | 1));
                return Unit2.INSTANCE;
            }
            case 1: {
                ComposerLambda composerLambda = (ComposerLambda) this.receiver;
                Invokable invokable = (Invokable) this.extra;
                Composer2 composer2 = (Composer2) p1;
                ((Integer) p2).intValue();
                Dialogs.show(composerLambda, invokable, composer2, AnalysisUtils.spreadBits(this.flags | 1));
                return Unit2.INSTANCE;
            }
            case 2: {
                ComposableLambdaImpl lambdaImpl = (ComposableLambdaImpl) this.receiver;
                Composer2 composer2 = (Composer2) p1;
                ((Integer) p2).intValue();
                // Unlike the other branches, this one sets the low bit after spreadBits rather
                // than before it. It also passes extra as the lambda's first argument.
                lambdaImpl.invoke(this.extra, composer2, AnalysisUtils.spreadBits(this.flags) | 1);
                return Unit2.INSTANCE;
            }
            case 3: {
                ProvidedValue provision = (ProvidedValue) this.receiver;
                Continuation3 continuation3 = (Continuation3) this.extra;
                Composer2 composer = (Composer2) p1;
                ((Integer) p2).intValue();
                AnalysisUtils.provide(provision, continuation3, composer, AnalysisUtils.spreadBits(this.flags | 1));
                return Unit2.INSTANCE;
            }
            case 4: {
                ProvidedValue[] provisions = (ProvidedValue[]) this.receiver;
                Continuation3 continuation32 = (Continuation3) this.extra;
                Composer2 composer3 = (Composer2) p1;
                ((Integer) p2).intValue();
                AnalysisUtils.provideAll(provisions, continuation32, composer3, AnalysisUtils.spreadBits(this.flags | 1));
                return Unit2.INSTANCE;
            }
            default: {
                ContentHolder holder = (ContentHolder) this.receiver;
                Composer2 composer4 = (Composer2) p1;
                ((Integer) p2).intValue();
                holder.render(this.extra, composer4, AnalysisUtils.spreadBits(this.flags | 1));
                return Unit2.INSTANCE;
            }
        }
    }
}
