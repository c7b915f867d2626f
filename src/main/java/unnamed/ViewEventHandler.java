/*
 * Single-argument callback whose kind picks the job: kind 0 passes an accessibility event for
 * owner.view up to its parent, and other kinds set up read observation for a container entry
 * through the view's snapshot observer.
 */
package unnamed;

import android.view.View;
import android.view.accessibility.AccessibilityEvent;

public final class ViewEventHandler extends AbstractIntConstant implements Invokable {

	public final int kind;
	public final ViewOwner owner;

	public ViewEventHandler(ViewOwner owner, int kind) {
		super(1);
		this.kind = kind;
		this.owner = owner;
	}

	@Override
	public final Object invoke(Object obj) {
		View view;
		int i = this.kind;
		ViewOwner owner = this.owner;
		switch (i) {
			case 0:
				AccessibilityEvent event = (AccessibilityEvent)obj;
				view = owner.view;
				// Returns the parent's boolean answer; a view with no parent makes getParent()
				// null here.
				return view.getParent().requestSendAccessibilityEvent(view, event);
			default:
				ContainerEntry objectState = (ContainerEntry)obj;
				// Entries no longer in their container are skipped, and UnitValue is still
				// returned.
				if (objectState.container.contains(objectState)) {
					OwnerObserver snapshotObserver = owner.view.getSnapshotObserver();
					ViewEventHandler handler = owner.handler;
					SnapshotAction action = new SnapshotAction(1, objectState, owner);
					// owner.handler acts as the callback and a new SnapshotAction of kind 1 as the
					// action.
					snapshotObserver.observer.observeReads(objectState, handler, action);
				}
				return UnitValue.INSTANCE;
		}
	}
}
