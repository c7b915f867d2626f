/*
 * Holds the resume state for a suspended call to route on its owner, with fields that keep
 * intermediate values across the suspension.
 */
package unnamed;

public final class ContinuationState3 extends BaseContinuation {
	public int label;
	public final RoutingContext2 owner;
	public Object result;
	public WrappedCallable second;
	public RoutingCall first;

	@Override
	public final Object invokeSuspend(Object result) {
		this.result = result;
		// Sets the label's sign bit, then re-enters route with null arguments and this state.
		this.label |= Integer.MIN_VALUE;
		return this.owner.route(null, null, null, this);
	}

	public ContinuationState3(RoutingContext2 routingContext, BaseContinuation continuation) {
		super(continuation);
		this.owner = routingContext;
	}
}
