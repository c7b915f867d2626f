/*
 * Captures ten values at construction. When invoked, it passes them together with the composer
 * argument to ComposeHelpers.SegmentedContent and returns UnitValue.INSTANCE.
 */
package unnamed;

public final class ProcessorLambda implements Continuation3 {

    public final ComposerLambda scheduler;
    public final Continuation3 source;
    public final Continuation3 mapper;
    public final Continuation3 filter;
    public final Continuation3 sink;
    public final int limit;
    public final long offset;
    public final long length;
    public final IntrinsicMeasurable2 policy;
    public final ComposableBody options;

    public ProcessorLambda(
            final ComposerLambda scheduler,
            final Continuation3 source,
            final Continuation3 mapper,
            final Continuation3 filter,
            final Continuation3 sink,
            final int limit,
            final long offset,
            final long length,
            final IntrinsicMeasurable2 policy,
            final ComposableBody options,
            final int flags
    ) {
        this.scheduler = scheduler;
        this.source = source;
        this.mapper = mapper;
        this.filter = filter;
        this.sink = sink;
        this.limit = limit;
        this.offset = offset;
        this.length = length;
        this.policy = policy;
        this.options = options;
    }

    @Override
    public Object invoke(final Object scheduler, final Object source) {
        // The first argument must be a Composer2, or the cast throws ClassCastException. The
        // second argument plays no part in the call.
        final Composer2 composer = (Composer2) scheduler;
        // The final flags argument is computed on each call by
        // HierarchicalGraph.updateChangedFlags from a fixed constant, not from any stored field.
        ComposeHelpers.SegmentedContent(
                this.scheduler, this.source, this.mapper, this.filter, this.sink,
                this.limit,
                this.offset,
                this.length,
                this.policy,
                this.options,
                composer, HierarchicalGraph.updateChangedFlags(806879233));
        return UnitValue.INSTANCE;
    }
}
