/*
 * NodeAdapter subclass that adds nothing, using the parent's behaviour unchanged.
 */
package unnamed;

public final class EmptyNodeAdapter extends NodeAdapter {
}
