/*
 * Contract for finding, matching and resolving over Node2 and Context3 values.
 */
package unnamed;

import java.util.Collection;

public interface QueryProvider {
    Collection findAll(Node2 node2);

    boolean matches(Node2 node2, Dispatcher2 dispatcher2);

    MethodContext resolve(Context3 context3);
}
