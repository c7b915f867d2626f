/*
 * Class key identified only by a name string. Two keys are equal exactly when their names are
 * equal, and the hash and text form also come from the name.
 */
package unnamed;

public final class NamedClassKey extends ClassKeyBase {

    public final String name;

    public NamedClassKey(final String name) {
        super();

        // Fails fast with NullPointerException on a null name, so equals and hashCode can rely on
        // a non-null name.
        name.getClass();
        this.name = name;
    }

    @Override
    public final boolean equals(final Object o) {
        if (this == o) {
            return true;
        }

        if (!(o instanceof NamedClassKey)) {
            return false;
        }

        final NamedClassKey namedClassKey = (NamedClassKey)o;
        if (!Objects2.equal(this.name, namedClassKey.name)) {
            return false;
        }

        return true;
    }

    @Override
    public final int hashCode() {
        return this.name.hashCode();
    }

    @Override
    public final String toString() {
        return HashCombiner.describe(new StringBuilder("Class(name="), this.name, ')');
    }
}
