/*
 * Base for context elements that carry one fixed key. Folding calls the operation once with this
 * node. Combining with another context, lookup by key and removal by key go to ValueUtils helpers,
 * with this node as the element.
 */
package unnamed;

public abstract class AbstractKeyedNode implements ContextElement {
	public final ContextKey key;

	public AbstractKeyedNode(final ContextKey key) {
		this.key = key;
	}

	@Override
	public final ContextKey getKey() {
		return this.key;
	}

	@Override
	public final Object accept(Continuation3 operation, Object initial) {
		return operation.invoke(initial, this);
	}

	@Override
	public final Transformable transformWith(final Transformable context) {
		return ValueUtils.combineFilters(this, context);
	}

	@Override
	public Transformable getValueFor(final ContextKey key) {
		return ValueUtils.filterByKeyOrEmpty(this, key);
	}

	@Override
	public ContextElement withKey(final ContextKey key) {
		return ValueUtils.filterByKey(this, key);
	}
}
