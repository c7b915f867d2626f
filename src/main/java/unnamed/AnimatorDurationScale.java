/*
 * Supplies an animation duration scale taken from the system "animator_duration_scale" global
 * setting, and acts as a coroutine context element. On the first read it gets, or builds and
 * caches, one state flow of that setting per Context, seeded with the current value. It copies
 * that value into scaleState and launches a job on the recomposer scope with the flow and this
 * object. Later reads just return scaleState. The recomposer field must be set before the first
 * read.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

public final class AnimatorDurationScale implements AnimatedValue {
    public CoroutineScope2 recomposer;
    public final Context context;
    public Job scaleJob;
    public final ParcelableFloatState scaleState = new ParcelableFloatState(1f);

    public AnimatorDurationScale(Context context) {
        this.context = context;
    }

    @Override
    public float readFloat() {
        // scaleJob stays null until a job is launched, so a read that found no recomposer repeats
        // this whole setup on the next call; after the first call it hits the cache.
        if (scaleJob == null) {
            Context context = this.context;
            ObjectMap cache = DurationScales.cache;
            ValueFlow scaleFactor;
            // one shared flow of the system setting per context
            synchronized (cache) {
                Object cached = cache.get(context);
                if (cached == null) {
                    ContentResolver contentResolver = context.getContentResolver();
                    Uri uri = Settings.Global.getUriFor("animator_duration_scale");
                    EventChannel channel = ChannelUtils.createChannel(-1, 6, null);
                    Handler handler = ChannelUtils.createHandler(Looper.getMainLooper());
                    SettingObserver observer = new SettingObserver(channel, handler);
                    SettingFlowBody flowBody = new SettingFlowBody(contentResolver, uri, observer, channel, context, null);
                    BlockFlow flow = new BlockFlow(flowBody);
                    ParentJob job = new ParentJob(null);
                    CoroutineDispatcher2 dispatcher = DefaultDispatcherHolder.DISPATCHER;
                    Transformable scopeContext = ValueUtils.combineFilters(job, MainDispatcherHolder.DISPATCHER);
                    // The flow runs in its own scope: a new parent job on the main dispatcher. Its
                    // initial value is the current setting, or 1.0 when the setting is absent.
                    cached = ValueUtils.stateIn(flow, new CoroutineScope2(scopeContext), new StartPolicy(),
                            Settings.Global.getFloat(context.getContentResolver(), "animator_duration_scale", 1.0F));
                    // The cache is keyed by Context, so every instance built for the same context
                    // shares this one flow.
                    cache.put(context, cached);
                }
                scaleFactor = (ValueFlow) cached;
            }
            float waitValue = ((Number) scaleFactor.getValue()).floatValue();
            scaleState.setFloatValue(waitValue);

            CoroutineScope2 recomposerCopy = recomposer;
            // scaleState has already been updated here, but the method returns 0 and leaves
            // scaleJob null, so the next read retries the launch.
            if (recomposerCopy == null) {
                Logger3.warn("MotionDurationScale scale factor requested before recomposer loop start");
                return 0.0F;
            }
            scaleJob =
                    Coroutines.launch(
                            recomposerCopy,
                            null,
                            null,
                            new SuspendBlock(scaleFactor, this, null, 18),
                            3);
        }
        return scaleState.getFloatValue();
    }

    @Override
    public Transformable plus(Transformable context) {
        return ValueUtils.combineFilters(this, context);
    }

    @Override
    public ContextElement get(ContextKey key) {
        return ValueUtils.filterByKey(this, key);
    }

    @Override
    public Transformable minusKey(ContextKey key) {
        return ValueUtils.filterByKeyOrEmpty(this, key);
    }

    @Override
    public Object fold(Continuation3 operation, Object initial) {
        // As a single element, fold applies the operation once, to the initial value and this.
        return operation.invoke(initial, this);
    }
}
