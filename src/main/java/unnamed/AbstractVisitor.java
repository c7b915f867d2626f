/*
 * Visitor base class: subclasses implement handle, visit is an overridable no-op, and one static
 * default handler is shared.
 */
package unnamed;

public abstract class AbstractVisitor {
    public static final DefaultVisitHandler defaultHandler;

    static {
        defaultHandler = new DefaultVisitHandler();
    }

    public abstract void handle(VisitNode node);

    // No-op by default
    public void visit(VisitTarget target, VisitContext context) {
    }
}
