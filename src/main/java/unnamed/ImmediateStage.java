/*
 * On execute, this stage schedules a ScheduledTask wrapping chain and target on the target's slot
 * and ignores its other arguments.
 */
package unnamed;

public final class ImmediateStage extends FlagField {
    public static final ImmediateStage DEFAULT = new ImmediateStage(0, 0, 3);

    @Override
    public final void execute(Pipeline ctx, Emitter source, Target target, ApplyContext chain, ItemSource items) {
        target.schedule(target.slot, new ScheduledTask(5, chain, target));
    }

    public ImmediateStage(int first, int second, int third) {
        super(first, second, third);
    }
}
