/*
 * Contract for a reference key that lists items, builds bindings for nodes, resolves targets,
 * exposes layout parameters and collects values from a source node.
 */
package unnamed;

import java.util.Collection;
import java.util.List;

public interface Lookup extends ReferenceKey {

    List getItems();

    Binding createBinding(Node2 node);

    Object resolve(ResolveTarget targetNode);

    LayoutParams getLayoutParams();

    Collection collect(Node2 sourceNode, Invokable invokable);

    boolean isSameAs(Lookup other);
}
