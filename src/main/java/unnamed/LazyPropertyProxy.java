/*
 * LazyKProperty that implements u03 by casting getDelegate_2() to u03 and forwarding get,
 * getGetter and invoke to it; a delegate of another type fails with ClassCastException.
 */
package unnamed;

import kotlin.reflect.jvm.internal.LazyKProperty;

public class LazyPropertyProxy extends LazyKProperty implements u03 {

	@Override
	public final Object get(Object item) {
		return ((u03) getDelegate_2()).get(item);
	}

	@Override
	public final Viewable getGetter() {
		return ((u03) getDelegate_2()).getGetter();
	}

	@Override
	public final Object invoke(Object parameter) {
		return ((u03) getDelegate_2()).invoke(parameter);
	}

	public LazyPropertyProxy(Supplier2 function0) {
		super(function0);
	}
}
