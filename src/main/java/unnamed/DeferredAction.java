/*
 * Supplier2 that passes its stored provider, key and context to target.resolve on every get call,
 * then returns the shared UnitValue instance, so each call repeats the resolve.
 */
package unnamed;

public final class DeferredAction extends AbstractIntConstant implements Supplier2 {

	public final DeferredTarget target;
	public final Supplier2 provider;
	public final FlagSettings key;
	public final Environment2 context;

	public DeferredAction(DeferredTarget target, Supplier2 provider, FlagSettings key, Environment2 context) {
		super(0);
		this.target = target;
		this.provider = provider;
		this.key = key;
		this.context = context;
	}

	@Override
	public final Object get() {
		FlagSettings key = this.key;
		Environment2 context = this.context;
		target.resolve(provider, key, context);
		return UnitValue.INSTANCE;
	}
}
