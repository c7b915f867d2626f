/*
 * Describes the instance parameter of a callable member. It always sits at index 0 with kind
 * INSTANCE, has no name and no default value, and is neither crossinline nor noinline.
 */
package unnamed;

import java.util.List;

public final class InstanceParameter extends AbstractParameter {
    public final CallableMember member;
    public final ClassTypeRef type;

    public InstanceParameter(FunctionMember descriptor, ClassRef classId) {
        super();
        this.member = descriptor;
        // The type is built once here from the class reference and returned by getType.
        this.type = TypeFactory.typeOf(classId);
    }

    @Override
    public final boolean hasDefaultValue() {
        return false;
    }

    @Override
    public final CallableMember getMember() {
        return member;
    }

    @Override
    public final ParameterKind2 getParameterKind() {
        return ParameterKind2.INSTANCE;
    }

    @Override
    public final int getIndex() {
        return 0;
    }

    @Override
    public final String getName() {
        return null;
    }

    @Override
    public final TypeRef getType() {
        return type;
    }

    @Override
    public final boolean isCrossinline() {
        return false;
    }

    @Override
    public final boolean isNoinline() {
        return false;
    }

    @Override
    public final List getAnnotations() {
        throw null;
    }
}
