/*
 * Function-reference object that wraps a reflective Constructor in a ConstructorFunction; the
 * shared INSTANCE describes it as the arity-one <init> reference.
 */
package unnamed;

import java.lang.reflect.Constructor;

public final class ConstructorAdapter extends FunctionReferenceBase implements Invokable {
    public static final ConstructorAdapter INSTANCE = new ConstructorAdapter(1, ConstructorFunction.class, "<init>", "<init>(Ljava/lang/reflect/Constructor;)V", 0);

    @Override
    public final Object invoke(Object o) {
        Constructor constructor = (Constructor) o;
        // getClass() makes a null argument fail with NullPointerException before anything is
        // wrapped.
        constructor.getClass();
        return new ConstructorFunction(constructor);
    }

    public ConstructorAdapter(int arity, Class owner, String name, String signature, int flags) {
        super(arity, owner, name, signature, flags);
    }
}
