/*
 * Wraps a Class for code that expects a Base, delegating equality and hashing to the wrapped class
 * so that two wrappers of the same class are equal and hash alike.
 */
package unnamed;

public final class JavaClassWrapper implements Base {
	public final Class wrappedClass;

	public JavaClassWrapper(Class wrappedClass) {
		this.wrappedClass = wrappedClass;
	}

	@Override
	public final Class getWrappedClass() {
		return this.wrappedClass;
	}

	@Override
	public final boolean equals(Object o) {
		if (o instanceof JavaClassWrapper) {
			Class other = ((JavaClassWrapper)o).wrappedClass;
			if (Objects2.equal(this.wrappedClass, other)) {
				return true;
			}
		}

		return false;
	}

	@Override
	public final int hashCode() {
		// Throws NullPointerException if the wrapped class is null, since the constructor does not
		// check it.
		return this.wrappedClass.hashCode();
	}

	@Override
	public final String toString() {
		return this.wrappedClass
					   .toString() + " (Kotlin reflection is not available)";
	}
}
