/*
 * Effect-scope factory that, when invoked, builds a SurfaceCallback from its captured flags and
 * state holders, registers it with the dispatcher of the main context, and returns a disposable
 * wrapping the callback. Everything is captured at construction; only the runtime-shader delegate
 * is read at call time.
 */
package unnamed;

import android.content.Context;
import android.os.Build;

public final class ScopeFactory implements Invokable {
    public final BlurHandler $blurHandler;
    public final boolean $ignoreHardwareRuntimeFlag;
    public final MutableValue $isRuntimeShaderEnabled$delegate;
    public final Context $mainContext;
    public final boolean $onTopOfOverlay;
    public final boolean $onTopOfSharedSurface;
    public final MutableValue $renderInvalidated;
    public final MutableValue $renderInvalidated$delegate;
    public final MutableValue $renderInvalidatedCaptured$delegate;
    public final boolean $skipEffectCheck;

    public ScopeFactory(boolean z, boolean z2, Context context, MutableValue mutableValue, boolean z3, boolean z4, BlurHandler blurHandler, MutableValue mutableValue2, MutableValue mutableValue3, MutableValue mutableValue4) {
        this.$skipEffectCheck = z;
        this.$ignoreHardwareRuntimeFlag = z2;
        this.$mainContext = context;
        this.$isRuntimeShaderEnabled$delegate = mutableValue;
        this.$onTopOfSharedSurface = z3;
        this.$onTopOfOverlay = z4;
        this.$blurHandler = blurHandler;
        this.$renderInvalidatedCaptured$delegate = mutableValue2;
        this.$renderInvalidated$delegate = mutableValue3;
        this.$renderInvalidated = mutableValue4;
    }

    @Override
    public final Object create(Object obj) {
        ((EffectScope) obj).getClass();
        boolean z = this.$skipEffectCheck;
        // && binds tighter than ||, so the fallback is forced by ignoreHardwareRuntimeFlag alone,
        // or by skipEffectCheck together with a disabled shader or an API level below 34. E.g.
        // skipEffectCheck true, shader enabled and API 34 give false unless the ignore flag is
        // set; the delegate is read only when skipEffectCheck is true.
        boolean useFallback = z && (!((Boolean) this.$isRuntimeShaderEnabled$delegate.getValue()) || Build.VERSION.SDK_INT < 34) || this.$ignoreHardwareRuntimeFlag;
        DispatcherCallback callback = new SurfaceCallback(z, this.$onTopOfSharedSurface, this.$onTopOfOverlay, this.$blurHandler, this.$renderInvalidatedCaptured$delegate, this.$renderInvalidated$delegate, this.$renderInvalidated, useFallback);
        Context context = this.$mainContext;
        // Null-checks the context, which must also implement DispatcherOwner or the cast throws.
        context.getClass();
        CallbackDispatcher dispatcher = ((DispatcherOwner) context).getDispatcher();
        dispatcher.getClass();
        CallbackHandle handle = new CallbackHandle(null, callback);
        CallbackRegistration registration = new CallbackRegistration(callback, handle);
        // The registration is recorded on the callback before being attached, so the callback
        // keeps track of its own registrations.
        callback.registrations.add(registration);
        CallbackUtils.attach(dispatcher.getTarget(), registration);
        return new TaggedDisposable(11, callback);
    }
}
