/*
 * Gives a constant the lookup's any-type made nullable, reporting and throwing
 * NullPointerException if that produces null.
 */
package unnamed;

public final class ClassTypeResolver extends TypedConstant {

    @Override
    public final ValueType getType(Lookup builder) {
        AnnotatedType annotated = builder.getLayoutParams().getAnyType().makeNullable(true);// null-able
        if (annotated == null) {
            Class2.reportNull(50);
            throw null;
        }
        return annotated;
    }

    public ClassTypeResolver(Object object) {
        super(object);
    }
}
