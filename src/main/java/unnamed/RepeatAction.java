/*
 * A flag field with default 1 and bounds 0..2. Its run calls emitter.finish once per unit of
 * ctx.count(0) and does nothing when that count is zero or negative.
 */
package unnamed;

public final class RepeatAction extends FlagField {
	public static final RepeatAction DEFAULT = new RepeatAction(1, 0, 2);

	public RepeatAction(int defaultValue, int lowerBound, int upperBound) {
		super(defaultValue, lowerBound, upperBound);
	}

	@Override
	public final void run(RunContext ctx, Emitter emitter, Environment env, ApplyContext apply, ItemSource source) {
		int count = ctx.count(0);
		for (int i = 0; i < count; i++) {
			emitter.finish();
		}
	}
}
