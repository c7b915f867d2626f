/*
 * Describes a method by owner, name, parameter type list and return type, and exposes them through
 * the MethodReferenceBase getters. The list is kept as passed, so later changes the caller makes
 * to it show through getParameterTypes.
 */
package unnamed;

import java.util.List;

public final class MethodSignature extends MethodReferenceBase {
    public final String owner;
    public final String name;
    public final List parameterTypes;
    public final String returnType;

    public MethodSignature(String owner, String name, List parameterTypes, String returnType) {
        this.owner = owner;
        this.name = name;
        this.parameterTypes = parameterTypes;
        this.returnType = returnType;
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public String getOwner() {
        return this.owner;
    }

    @Override
    public List getParameterTypes() {
        return this.parameterTypes;
    }

    @Override
    public String getReturnType() {
        return this.returnType;
    }
}
