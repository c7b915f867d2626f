/*
 * Describes the acceptHandlerReference property of AcceptHandlerOwner as a property reference. The
 * shared ACCEPT_HANDLER_REFERENCE instance carries the getter's JVM signature and reads values
 * through the owner's static accessor.
 */
package unnamed;

public final class AcceptHandlerProperty extends PropertyReference {

    public static final AcceptHandlerProperty ACCEPT_HANDLER_REFERENCE = new AcceptHandlerProperty(AcceptHandlerOwner.class, "acceptHandlerReference", "getAcceptHandlerReference()Lkotlinx/coroutines/CancellableContinuation;", 0);

    @Override
    public final void set(Object obj, Object obj2) {
        AcceptHandlerOwner owner = (AcceptHandlerOwner) obj;
        ResumeValue fe = (ResumeValue) obj2;
        throw null;
    }

    @Override
    public final Object get(Object obj) {
        // Reads through the owner's static accessor, so obj must be an AcceptHandlerOwner or the
        // cast throws ClassCastException.
        return AcceptHandlerOwner.acceptHandlerReference((AcceptHandlerOwner) obj);
    }

    public AcceptHandlerProperty(Class ownerClass, String name, String signature, int flags) {
        super(ownerClass, name, signature, flags);
    }
}
