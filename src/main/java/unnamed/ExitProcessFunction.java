/*
 * A function-reference object for exitProcess that ends the process, using the Number it receives
 * as the exit status.
 */
package unnamed;

public final class ExitProcessFunction extends FunctionReferenceBase2 implements Invokable {
    public static final ExitProcessFunction EXIT_PROCESS = new ExitProcessFunction(1, ProcessHelpers.class, "exitProcess", "exitProcess(I)Ljava/lang/Void;", 9);

    public ExitProcessFunction(int arity, Class owner, String name, String signature, int flags) {
        super(arity, owner, name, signature, flags);
    }

    @Override // unnamed.Invokable
    public final Object invoke(Object obj) {
        System.exit(((Number) obj).intValue());
        // System.exit does not return normally. This throw satisfies the declared return type.
        throw new RuntimeException("System.exit returned normally, while it was supposed to halt JVM.");
    }
}
