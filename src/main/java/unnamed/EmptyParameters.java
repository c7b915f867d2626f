/*
 * Singleton empty parameter set: it has no names, is lenient, and every lookup by name returns
 * null.
 */
package unnamed;

import java.util.List;
import java.util.Set;

public final class EmptyParameters implements ParameterSet {
    public static final EmptyParameters INSTANCE = new EmptyParameters();

    @Override
    public final Set getNamesSet() {
        return EmptyLists.INSTANCE;
    }

    @Override
    public final boolean isLenient() {
        return true;
    }

    @Override
    public final List getValues(String str) {
        // A null name is rejected with NullPointerException even though no lookup takes place.
        str.getClass();
        return null;
    }

    @Override
    public final boolean equals(Object obj) {
        // Equality is decided by emptiness, so this instance equals any ParameterSet whose isEmpty
        // returns true.
        return (obj instanceof ParameterSet) && ((ParameterSet) obj).isEmpty();
    }

    @Override
    public final boolean isEmpty() {
        return true;
    }

    @Override
    public final Set names() {
        return EmptyLists.INSTANCE;
    }

    @Override
    public final String toString() {
        return "Parameters " + EmptyLists.INSTANCE;
    }
}
