/*
 * Adapts a two-argument callback into a render call. When the composer reports a change, it
 * renders through Policies.DEFAULT with the stored enabled flag, paint, font and scope; otherwise
 * it skips to the end. It returns Unit2.INSTANCE either way.
 */
package unnamed;

public final class ComposableInvoker implements Continuation3 {
	public final boolean enabled;
	public final PaintSpec paint;
	public final FontSpec font;
	public final ScopeSpec scope;

	public ComposableInvoker(boolean enabled, PaintSpec paint, FontSpec font, ScopeSpec scope) {
		this.enabled = enabled;
		this.paint = paint;
		this.font = font;
		this.scope = scope;
	}

	@Override
	public final Object invoke(Object composerArg, Object changedArg) {
		Composer2 composer = (Composer2) composerArg;
		int changed = ((Number) changedArg).intValue();
		// Bit 0 of changed is passed on, and the second argument is false only when the low two
		// bits equal 2.
		if (composer.changed(changed & 1, (changed & 3) != 2)) {
			Policies.DEFAULT.render(this.enabled, this.paint, null, this.font, this.scope, 0.0F, 0.0F, composer, 100663296, 200);
		} else {
			composer.skipToEnd();
		}

		return Unit2.INSTANCE;
	}
}
