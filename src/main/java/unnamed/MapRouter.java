/*
 * A visitor that, on each visited method, resets its route map to empty and queues a checker for
 * later processing. For each class it looks up routes under the class name key, throws if any are
 * found, and otherwise hands every member to a dispatch consumer. shouldVisit always returns
 * false.
 */
package unnamed;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class MapRouter extends NodeVisitor {

    public Map routes;

    static {
        LoggerFactory2.getLogger(MapRouter.class);
    }

    @Override
    public final void visitMethod(ResourceProcessor rs) {
        // Calling getClass on appInfo makes a null app info fail here, before any state changes.
        rs.appInfo.getClass();
        routes = Collections.emptyMap();

        Preconditions checker = new Preconditions(8);
        rs.pendingNodes.add(checker);
    }

    @Override
    public final boolean shouldVisit(ClassContext bk) {
        final Map map = this.routes;
        List list;
        if (map == null) {
            list = Collections.emptyList();
        } else {
            list = (List) map.get(bk.classInfo.name.getKey());
            if (list == null) {
                list = Collections.emptyList();
            }
        }

        // An error is built from the first route found, so any route for the class stops
        // processing before its members are dispatched.
        if (!list.isEmpty()) {
            Iterator iterator = list.iterator();
            if (iterator.hasNext()) {
                throw MessageFormatter.formatError(iterator);
            }
        }
        bk.members.forEach(new DispatchConsumer(0, this));
        return false;
    }
}
