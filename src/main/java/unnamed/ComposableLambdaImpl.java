/*
 * Wraps a delegate r12 so that every call, whatever its argument count, first passes key to
 * composer.b0, ORs extra bits into the changed mask and invokes the delegate with the same
 * arguments. It then hands the scope returned by composer.t(), when there is one, a restart object
 * that can repeat the call. The five interface methods unbox the trailing int and route to one
 * invoke variant per arity. With forceCheck set, recordScope keeps the current scope in lastScope
 * and diverts scopes with other owners into pendingScopes. delegate is mutable, so each call uses
 * whichever block is stored at that moment.
 */
package unnamed;

import java.util.ArrayList;

/**
 * A composable lambda that runs {@code delegate} inside a group keyed by {@code key} and, when
 * {@code forceCheck} is set, records the recompose scopes it is invoked from.
 */
public final class ComposableLambdaImpl
        implements q12,
        s12,
        t12,
        u12,
        v12,
        w12,
        x12,
        y12,
        e12,
        f12,
        h12,
        i12,
        j12,
        k12,
        l12,
        m12,
        n12,
        o12,
        p12 {

    /**
     * Passed to composer.b0 at the start of every invocation.
     */
    public final int key;
    /**
     * Enables recordScope; when false, invocations record no scopes.
     */
    public final boolean forceCheck;

    /**
     * Must implement the interface for the arity in use (q12, s12, t12, u12 or x12), because each
     * invoke variant casts it and throws ClassCastException otherwise.
     */
    public r12 delegate;

    /**
     * Created lazily by the first scope whose owner differs from lastScope's; entries are
     * overwritten in place when possible instead of always appended.
     */
    public ArrayList pendingScopes;
    /**
     * Latest scope seen by recordScope that was not diverted into pendingScopes.
     */
    public oi4 lastScope;

    public ComposableLambdaImpl(int key, boolean forceCheck, r12 block) {
        this.key = key;
        this.forceCheck = forceCheck;
        this.delegate = block;
    }

    /**
     * These bridges cast the composer and unbox the trailing changed flags through
     * Number.intValue, so a non-Number there throws ClassCastException.
     */
    @Override
    public final Object G(Object p1, Object p2) {
        return invokeComposable((Composer) p1, ((Number) p2).intValue());
    }

    @Override
    public final Object t(Object p1, Object p2, Object p3) {
        return invokeWithScope(p1, (Composer) p2, ((Number) p3).intValue());
    }

    /**
     * Here the flags already arrive typed as Integer, so a null throws NullPointerException on
     * unboxing.
     */
    @Override
    public final Object D(Object p1, Boolean p2, Object p3, Object p4, Object p5, Composer p6, Integer p7) {
        return invokeWithFlags(p1, p2, p3, p4, p5, p6, p7.intValue());
    }

    @Override
    public final Object A(Object p1, Object p2, Object p3, Object p4) {
        return invokeTwoArgs(p1, p2, (Composer) p3, ((Number) p4).intValue());
    }

    @Override
    public final Object J(Object p1, Object p2, Object p3, Object p4, Object p5) {
        return invokeThreeArgs(p1, p2, p3, (Composer) p4, ((Number) p5).intValue());
    }

    /**
     * The extra bits come from cc.i with slot 0, using 2 when composer.f(this) is true and 1
     * otherwise. cz5.h receives 2, the delegate's full parameter count: composer plus flags.
     */
    public final Object invokeComposable(Composer composer, int changed) {
        composer.b0(key);

        recordScope(composer);

        changed |= composer.f(this) ? cc.i(2, 0) : cc.i(1, 0);
        cz5.h(2, delegate);
        final Object result = ((q12) delegate).G(composer, changed);

        // For this zero-argument form the restart object is a pq0 built from this instance and its
        // invoke descriptor, so it captures no argument values.
        final oi4 endRestartGroup = composer.t();
        if (endRestartGroup != null) {
            endRestartGroup.d = new pq0(
                    2,
                    this,
                    ComposableLambdaImpl.class,
                    "invoke",
                    "invoke(Landroidx/compose/runtime/Composer;I)Ljava/lang/Object;",
                    8,
                    0
            );
        }
        return result;
    }

    /**
     * Same sequence for one argument: cc.i uses slot 1 and cz5.h gets 3. The slot always equals
     * the argument count, and the count passed to cz5.h is that plus two. The restart object tx
     * keeps the caller's original changed value, not the dirty mask given to the delegate.
     */
    public final Object invokeWithScope(Object p1, Composer composer, int changed) {
        composer.b0(key);

        recordScope(composer);

        final int dirty = changed | (composer.f(this) ? cc.i(2, 1) : cc.i(1, 1));
        cz5.h(3, delegate);
        final Object result = ((s12) delegate).t(p1, composer, dirty);

        final oi4 endRestartGroup = composer.t();
        if (endRestartGroup != null) {
            endRestartGroup.d = new tx(changed, 2, this, p1);
        }
        return result;
    }

    /**
     * Five-argument form: slot 5 and count 7. oq0 captures all five arguments and the original
     * changed value.
     */
    public final Object invokeWithFlags(Object p1, Boolean p2, Object p3, Object p4, Object p5, Composer composer, int changed) {
        composer.b0(key);

        recordScope(composer);

        final int dirty = changed | (composer.f(this) ? cc.i(2, 5) : cc.i(1, 5));
        cz5.h(7, delegate);
        final Object result = ((x12) delegate).D(p1, p2, p3, p4, p5, composer, dirty);

        final oi4 endRestartGroup = composer.t();
        if (endRestartGroup != null) {
            endRestartGroup.d = new oq0(
                    this,
                    p1,
                    p2,
                    p3,
                    p4,
                    p5,
                    changed
            );
        }
        return result;
    }

    /**
     * Two-argument form: slot 2 and count 4, replayed through fe.
     */
    public final Object invokeTwoArgs(Object p1, Object p2, Composer composer, int changed) {
        composer.b0(key);

        recordScope(composer);

        final int dirty = changed | (composer.f(this) ? cc.i(2, 2) : cc.i(1, 2));
        cz5.h(4, delegate);
        final Object result = ((t12) delegate).A(p1, p2, composer, dirty);

        final oi4 endRestartGroup = composer.t();
        if (endRestartGroup != null) {
            endRestartGroup.d = new fe(
                    this,
                    p1,
                    p2,
                    changed
            );
        }
        return result;
    }

    /**
     * Three-argument form: slot 3 and count 5, replayed through g8.
     */
    public final Object invokeThreeArgs(Object p1, Object p2, Object p3, Composer composer, int changed) {
        composer.b0(key);

        recordScope(composer);

        final int dirty = changed | (composer.f(this) ? cc.i(2, 3) : cc.i(1, 3));
        cz5.h(5, delegate);
        final Object result = ((u12) delegate).J(p1, p2, p3, composer, dirty);

        final oi4 endRestartGroup = composer.t();
        if (endRestartGroup != null) {
            endRestartGroup.d = new g8(
                    this,
                    p1,
                    p2,
                    p3,
                    changed
            );
        }
        return result;
    }

    /**
     * Does nothing unless forceCheck is set and composer.A() returns a scope; that scope then
     * always has 1 ORed into its b field. The new scope replaces lastScope unless lastScope is
     * still valid per a(), is a different object and bo2.k reports a different owner. In that case
     * lastScope stays unchanged and the new scope goes into pendingScopes instead.
     */
    public final void recordScope(Composer composer) {
        if (forceCheck) {
            final oi4 currentRecomposeScope = composer.A();
            if (currentRecomposeScope != null) {
                currentRecomposeScope.b |= 1;
                final oi4 lastScope = this.lastScope;
                if (lastScope != null && lastScope.a() && lastScope != currentRecomposeScope) {
                    final Object recomposeScopeOwner1 = lastScope.c;
                    final Object recomposeScopeOwner2 = currentRecomposeScope.c;
                    if (!bo2.k(recomposeScopeOwner1, recomposeScopeOwner2)) {
                        ArrayList pendingScopes = this.pendingScopes;
                        // The first diverted scope starts the list, and the method returns at
                        // once.
                        if (pendingScopes == null) {
                            pendingScopes = new ArrayList();
                            pendingScopes.add(currentRecomposeScope);
                            this.pendingScopes = pendingScopes;
                            return;
                        }

                        // Reuse the first slot that holds an invalid scope, the same scope or one
                        // with the same owner; append only when there is none.
                        final int size = pendingScopes.size();
                        for (int i = 0; i < size; i++) {
                            final oi4 scope = (oi4) pendingScopes.get(i);
                            if (scope == null || !scope.a() || scope == currentRecomposeScope ||
                                    bo2.k(scope.c, recomposeScopeOwner2)
                            ) {
                                pendingScopes.set(i, currentRecomposeScope);
                                return;
                            }
                        }
                        pendingScopes.add(currentRecomposeScope);
                        return;
                    }
                }
                this.lastScope = currentRecomposeScope;
            }
        }
    }
}
