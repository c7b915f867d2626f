/*
 * Consumer that routes each accepted object to owner with the stored key: kind 0 calls onEvent,
 * any other kind calls onSignal.
 */
package unnamed;

import java.util.function.Consumer;

public final class IndexedConsumer implements Consumer {

	public final int kind;
	public final EventDispatcher owner;
	public final MethodContext2 key;

	public IndexedConsumer(EventDispatcher owner, MethodContext2 key, int kind) {
		this.kind = kind;
		this.owner = owner;
		this.key = key;
	}

	@Override
	public final void accept(Object obj) {
		int i = kind;
		MethodContext2 key = this.key;
		EventDispatcher owner = this.owner;
		// An object of the wrong type for the kind fails its cast with ClassCastException.
		switch (i) {
			case 0:
				owner.onEvent(key, (EventArgs)obj);
				return;
			default:
				owner.onSignal(key, (SignalArgs)obj);
				return;
		}
	}
}
