/*
 * Value-class representation backed by a list of underlying property-name-to-type entries, with a
 * text form that lists them.
 */
package unnamed;

import java.util.ArrayList;

public final class MultiFieldValueClassRepresentation extends ValueClassRepresentation {

    public final ArrayList underlyingPropertyNamesToTypes;

    public MultiFieldValueClassRepresentation(ArrayList underlyingPropertyNamesToTypes) {
        this.underlyingPropertyNamesToTypes = underlyingPropertyNamesToTypes;

        // The list must be non-empty, and this check runs after the field is assigned.
        MapUtils.checkNotEmpty(underlyingPropertyNamesToTypes);
    }

    @Override
    public final String toString() {
        return "MultiFieldValueClassRepresentation(underlyingPropertyNamesToTypes=" + underlyingPropertyNamesToTypes + ")";
    }
}
