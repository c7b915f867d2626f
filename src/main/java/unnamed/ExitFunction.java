/*
 * Function reference that ends the JVM, using its one argument as the exit status.
 */
package unnamed;

public final class ExitFunction extends FunctionReferenceBase2 implements Invokable {
    public static final ExitFunction EXIT = new ExitFunction(1, Lazies.class, "exitProcess", "exitProcess(I)Ljava/lang/Void;", 9);

    public ExitFunction(int arity, Class owner, String name, String signature, int flags) {
        super(arity, owner, name, signature, flags);
    }

    @Override
    public final Object invoke(Object object) {
        // An argument that is not a Number throws ClassCastException here, before any exit.
        System.exit(((Number)object).intValue());
        // This is reached only if System.exit returns; the throw also satisfies Java's return
        // requirement.
        throw new RuntimeException("System.exit returned normally, while it was supposed to halt JVM.");
    }
}
