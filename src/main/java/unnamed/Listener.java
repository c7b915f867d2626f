/*
 * Callback contract receiving each Emitter2 event through one update method.
 */
package unnamed;

public interface Listener {

	void onUpdate(Emitter2 event);
}
