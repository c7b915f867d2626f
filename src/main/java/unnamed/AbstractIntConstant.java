/*
 * Immutable int holder that reports its value as its count and renders itself through the shared
 * type system's render.
 */
package unnamed;

import java.io.Serializable;

public abstract class AbstractIntConstant implements Sized, Serializable {
    public final int constantValue;

    public AbstractIntConstant(int constantValue) {
        this.constantValue = constantValue;
    }

    @Override
    public final int getCount() {
        return constantValue;
    }

    @Override
    public final String toString() {
        return TypeSystemFactory.TYPE_SYSTEM.render(this);
    }
}
