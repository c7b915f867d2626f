/*
 * Mapper that ignores its argument and always returns the value of a LazyValue built from provider
 * at construction.
 */
package unnamed;

public final class LazyValueHolder implements Mapper {

	public final LazyValue lazyValue;

	public LazyValueHolder(Supplier2 provider) {
		lazyValue = RouteBuilder.lazy(provider);
	}

	@Override
	public final Object map(DefaultMode value) {
		return this.lazyValue.getValue();
	}
}
