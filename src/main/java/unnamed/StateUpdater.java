/*
 * Invokable that writes into owner.u according to kind. Kind 0 stores the argument. Kind 1 stores
 * a k82 only when u is still null and the node's K is true. Any other kind stores an fv5 whose
 * listener u.H is set.
 */
package unnamed;

public final class StateUpdater extends AbstractIntConstant implements Invokable {
    public final int kind;
    public final Owner holder;

    public StateUpdater(int kind, Owner owner) {
        super(1);
        this.kind = kind;
        this.holder = owner;
    }

    @Override // unnamed.Invokable
    public final Object v(Object obj) {
        int kind = this.kind;
        Owner owner = this.holder;
        switch (kind) {
            case 0:
                owner.u = (ScopeValue) obj;
                return true;
            case 1:
                k82 node = (k82) obj;
                Object current = owner.u;
                if (current == null && node.K) {
                    owner.u = node;
                }
                return true;
            default:
                fv5 candidate = (fv5) obj;
                // This is the only path that returns false, so a caller that stops on false keeps
                // the first matching candidate.
                if (((BaseListener) candidate).u.H) {
                    owner.u = candidate;
                    return false;
                }
                return true;
        }
    }
}
