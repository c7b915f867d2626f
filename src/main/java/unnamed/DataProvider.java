/*
 * Read-only accessors for a spec, value type, node and entry map.
 */
package unnamed;

import java.util.Map;

public interface DataProvider {
    LinkDefaults getSpec();

    ValueType getType();

    Node2 getNode();

    Map getEntries();
}
