/*
 * Holder of final references to a method's return type, value parameters, type parameters and
 * errors, with equals, hashCode and toString computed from those four values.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public final class MethodSignatureData {
    public final ValueType returnType;
    public final List valueParameters;
    public final ArrayList typeParameters;
    public final List errors;

    public MethodSignatureData(ValueType returnType, List valueParameters, ArrayList typeParameters, List errors) {
        this.returnType = returnType;
        this.valueParameters = valueParameters;
        this.typeParameters = typeParameters;
        this.errors = errors;
    }

    @Override
    public final boolean equals(Object object) {
        // Identity returns true at once; otherwise the other object must be of this class and all
        // four fields must be equal via equals, which is called on this side's fields, so they are
        // expected non-null.
        if (this != object) {
            if (object instanceof MethodSignatureData) {
                MethodSignatureData methodSignatureData = (MethodSignatureData) object;
                if (this.returnType.equals(methodSignatureData.returnType) && this.valueParameters.equals(methodSignatureData.valueParameters) && this.typeParameters.equals(methodSignatureData.typeParameters) && this.errors.equals(methodSignatureData.errors)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // 961 is 31 squared, placing the return type two multiplier steps ahead; value parameters,
        // type parameters, a constant false flag and finally errors are folded in through
        // HashUtils, so equal objects give equal hashes.
        int returnTypeHash = this.returnType.hashCode() * 961;
        int valueParameters = HashUtils.mixHash(this.valueParameters, returnTypeHash, 31);
        return this.errors.hashCode() + HashUtils.mixFlag((this.typeParameters.hashCode() + valueParameters) * 31, 31, false);
    }

    @Override
    public final String toString() {
        // receiverType and hasStableParameterNames are printed as the constants null and false;
        // this class holds no fields for them.
        return "MethodSignatureData(returnType=" + this.returnType + ", receiverType=" + null + ", valueParameters=" + this.valueParameters + ", typeParameters=" + this.typeParameters + ", hasStableParameterNames=" + false + ", errors=" + this.errors + ')';
    }
}
