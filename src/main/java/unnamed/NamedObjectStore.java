/*
 * Interface for a string-keyed store of objects, with creation from a supplier, membership test,
 * map view and lookup.
 */
package unnamed;

import java.util.Map;

public interface NamedObjectStore {
    Modifiers create(String str, Supplier2 supplier2);

    boolean contains(Object obj);

    Map asMap();

    Object lookup(String str);
}
