/*
 * Runs one of six pointer-input operations, chosen by kind, against the scope it receives, with
 * target cast to the type that kind expects. Kinds 0, 2 and 3 wrap the target in a block passed to
 * Closeables.use. Kind 1 runs a block on the scope itself, kind 4 dispatches with the target's
 * handler and key, and any other kind collects events. Each branch passes the continuation along
 * and returns COROUTINE_SUSPENDED if the call suspended, otherwise Unit.
 */
package unnamed;

import androidx.compose.ui.input.pointer.PointerInputEventHandler;

/** Dispatches pointer input events to a per-kind delegate. */
public final class PointerDispatchHandler implements PointerInputEventHandler {

    /** Which delegate operation to run. */
    public final int kind;

    /** Delegate to which this handler dispatches. */
    public final Object target;

    public PointerDispatchHandler(int i, Object obj) {
        this.kind = i;
        this.target = obj;
    }

    /**
     * kind and target must agree: a target of the wrong type for its kind throws
     * ClassCastException at the cast.
     */
    @Override
    public final Object invoke(PointerInputScope pointerInputScope, Continuation2 continuation) {
        int i = this.kind;
        Object obj = Unit2.INSTANCE;
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        Object obj2 = this.target;
        switch (i) {
            case 0: {
                Object result = Closeables.use(pointerInputScope, new LambdaBlock((ScopeBlock) obj2, null, 2), continuation);
                if (result != coroutineSingletons) {
                    return obj;
                }
                return coroutineSingletons;
            }
            case 1: {
                LambdaBlock LambdaBlock = new LambdaBlock((Invokable) obj2, null, 1);
                // Only works when the scope is a PointerScopeImpl, since it is cast to one here.
                Object runBlock = ((PointerScopeImpl) pointerInputScope).runBlock(LambdaBlock, continuation);
                if (runBlock != coroutineSingletons) {
                    return obj;
                }
                return coroutineSingletons;
            }
            case 2: {
                Object result = Closeables.use(pointerInputScope, new ContinuationWrapper((CancellableListener) obj2, null), continuation);
                if (result != coroutineSingletons) {
                    return obj;
                }
                return coroutineSingletons;
            }
            case 3: {
                // A function reference to tryShowContextMenu bound to the target ValueHolder.
                RollbackFunction function = new RollbackFunction(1, (ValueHolder) obj2, ValueHolder.class, "tryShowContextMenu", "tryShowContextMenu-k-4lQ0M(J)V", 0, 0, 12);
                Object result = Closeables.use(pointerInputScope, new LambdaBlock(function, null, 0), continuation);
                // The first check turns any result that did not suspend into Unit, so the second
                // check returns the same as the other branches.
                if (result != coroutineSingletons) {
                    result = obj;
                }
                if (result != coroutineSingletons) {
                    return obj;
                }
                return coroutineSingletons;
            }
            case 4: {
                Scope scope = (Scope) obj2;
                Object result = MiscUtils.dispatchGesture(pointerInputScope, scope.handler, scope.key, continuation);
                if (result != coroutineSingletons) {
                    return obj;
                }
                return coroutineSingletons;
            }
            // Any kind outside 0 to 4, negative values included, ends up here.
            default: {
                Object a = JsonUtil.collectEvents(pointerInputScope, (EventCollector) obj2, continuation);
                if (a != coroutineSingletons) {
                    return obj;
                }
                return coroutineSingletons;
            }
        }
    }
}
