/*
 * Runs one of three deferred actions chosen by kind and always returns the shared unit value. Kind
 * 0 calls a wrapped supplier, and kind 1 completes a pending result with unit; in both, the flag
 * decides whether anything happens. Any other kind calls update with the negated flag.
 */
package unnamed;

public final class ActionTask implements Supplier2 {
	public final int kind;
	public final boolean flag;
	public final Object target;

	@Override
	public final Object invoke() {
		int kind = this.kind;
		UnitValue unit = UnitValue.INSTANCE;
		boolean flag = this.flag;
		Object target = this.target;
		switch (kind) {
			case 0: {
				Supplier2 action = (Supplier2) target;
				if (flag) {
					action.invoke();
				}
				return unit;
			}
			case 1: {
				ResultSource source = (ResultSource) target;
				if (flag) {
					PendingResult pending = source.pending();
					if (pending != null) {
						((PendingResultImpl) pending).complete(unit);
					}
				}
				return unit;
			}
			default: {
				((Invokable) target).update(!flag);
				return unit;
			}
		}
	}

	/**
	 * Fixes kind at 2, so invoke always takes the default branch and passes !flag to update.
	 */
	public ActionTask(Invokable target, boolean flag) {
		this.kind = 2;
		this.target = target;
		this.flag = flag;
	}

    public ActionTask(int kind, Object target, boolean flag) {
		this.kind = kind;
		this.flag = flag;
		this.target = target;
	}
}
