/*
 * Wraps a reflected array type and builds a token for its element type in the constructor,
 * recursing through nested arrays: int[][] gives an ArrayTypeToken whose element is an
 * ArrayTypeToken for int[], whose element is a PrimitiveTypeRef for int. The annotation list is
 * always the shared empty instance.
 */
package unnamed;

import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;
import java.util.Collection;

public final class ArrayTypeToken extends JavaTypeRef {
    public final Type genericType;
    public final JavaTypeRef elementToken;
    public final EmptyList annotationList = EmptyList.INSTANCE;

    public ArrayTypeToken(Type arrayType) {
        this.genericType = arrayType;

        JavaTypeRef elementTypeToken;

        // Generic component types are classified in order: primitive class, then array (generic or
        // class), then wildcard, and anything else becomes a plain reference.
        if (arrayType instanceof GenericArrayType) {
            Type componentType = ((GenericArrayType) arrayType).getGenericComponentType();
            if (componentType instanceof Class && ((Class) componentType).isPrimitive()) {
                elementTypeToken = new PrimitiveTypeRef((Class<?>) componentType);
            } else if (componentType instanceof GenericArrayType || (componentType instanceof Class && ((Class) componentType).isArray())) {
                elementTypeToken = new ArrayTypeToken(componentType);
            } else if (componentType instanceof WildcardType) {
                elementTypeToken = new WildcardTypeRef((WildcardType) componentType);
            } else {
                elementTypeToken = new PlainTypeRef(componentType);
            }
        } else {
            // Any type that is neither a generic array nor an array class is reported, and
            // construction then stops by throwing; throw null raises a NullPointerException.
            if (!(arrayType instanceof Class) || !((Class) arrayType).isArray()) {
                ErrorReporter.reportAll("Not an array type (", arrayType.getClass(), "): ", arrayType);
                throw null;
            }
            Class<?> componentClass = ((Class) arrayType).getComponentType();
            if (componentClass.isPrimitive()) {
                elementTypeToken = new PrimitiveTypeRef(componentClass);
            } else if ((Object) componentClass instanceof GenericArrayType || componentClass.isArray()) {
                elementTypeToken = new ArrayTypeToken(componentClass);
            } else if ((Object) componentClass instanceof WildcardType) {
                elementTypeToken = new WildcardTypeRef((WildcardType) (Object) componentClass);
            } else {
                elementTypeToken = new PlainTypeRef(componentClass);
            }
        }

        this.elementToken = elementTypeToken;
    }

    @Override
    public final Type getArrayType() {
        return this.genericType;
    }

    @Override
    public final Collection getAnnotations() {
        return this.annotationList;
    }
}
