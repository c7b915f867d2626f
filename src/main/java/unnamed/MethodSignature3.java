/*
 * Immutable pair of a parameter list and a return type string; it equals any Signature whose
 * parameters and return type are equal.
 */
package unnamed;

import java.util.List;

// Data class for method signature (types)
public final class MethodSignature3 implements Signature {

    public final List parameters;
    public final String returnType;

    public MethodSignature3(List parameters, String returnType) {
        this.returnType = returnType;
        this.parameters = parameters;
    }

    @Override
    public final List getParameters() {
        return parameters;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }

        return other instanceof Signature &&
                this.parameters.equals(((Signature) other).getParameters()) &&
                this.returnType.equals(((Signature) other).getReturnType());
    }

    @Override
    public final String getReturnType() {
        return returnType;
    }

    @Override
    public final int hashCode() {
        // Both fields must be non-null here and in equals; the hash is the parameters' hash times
        // 31 plus the return type's hash, matching what equals compares.
        int hash = this.parameters.hashCode();
        return hash * 31 + this.returnType.hashCode();
    }


    @Override
    public final String toString() {
        // Renders the joined parameters in parentheses, followed directly by the return type.
        String str1 = "(";
        String str2 = TextUtil.listToString(this.parameters);
        String str3 = ")";
        String str4 = this.returnType;

        return Strings.concat(str1, str2, str3, str4);
    }
}
