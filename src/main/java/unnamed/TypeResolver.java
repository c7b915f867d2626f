/*
 * Lazily computes one fact about a reflected parameter, chosen by mode: mode 0 gives its
 * descriptor's annotations, and any other mode gives its Java type. The type normally comes from
 * the caller's parameter type list at the parameter's index. A receiver parameter of an inherited
 * or kind-2 declaration instead takes the Java class of the declaration's container.
 */
package unnamed;

import java.lang.reflect.Type;

public final class TypeResolver implements Supplier2 {
    public final int mode;
    public final ParameterImpl source;

    public TypeResolver(ParameterImpl source, int mode) {
        this.mode = mode;
        this.source = source;
    }

    @Override // unnamed.Supplier2
    public final Object invoke() {
        ParameterImpl source = this.source;
        switch (mode) {
            case 0:
                return ReflectUtil.annotationsOf(source.getDescriptor());
            default:
            {
                Marker marker = source.getDescriptor();
                CallableImpl callable = source.callable;
                Type type;
                // Receiver parameters that differ from the callable's instance receiver fall
                // through to the index lookup below.
                if (marker instanceof ReceiverParameter) {
                    ReceiverParameter receiver = ReflectUtil.instanceReceiverOf(callable);
                    CallableInfo info = callable.info;
                    // Inherited declarations take the receiver type from the containing class
                    if (Objects2.areEqual(receiver, marker) && (info.inherited || callable.getDeclaration().getKind() == 2)) {
                        DeclarationDescriptor declaration = info.declaration;
                        // Uses info.declaration when present and falls back to the callable's own
                        // declaration when it is null.
                        DeclarationDescriptor container = (declaration == null ? callable.getDeclaration() : declaration).getContainingDeclaration();
                        type = ReflectUtil.javaClassOf((MethodContext) container);
                        if (type != null) {
                            return type;
                        }
                        // When no Java class is found, Log3.fail is called and null is returned if
                        // that call returns normally.
                        Log3.fail("Cannot determine receiver Java type of inherited declaration: ", marker);
                        return null;
                    }
                }
                // source.index must lie within the caller's parameter type list, or get throws.
                type = (Type) callable.getCaller().getParameterTypes().get(source.index);
                return type;
            }
        }
    }
}
