/*
 * Defers one computation over a callable, with the kind set at construction selecting what
 * invoke() returns. Kinds 0 and 1 return what extract or computeArguments(true) give. Kind 2
 * depends on isApplicable. Kind 3 returns the resolved classifier. Every other kind returns a type
 * projection for each type parameter.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Objects;

public final class ReflectedTypeSupplier implements Supplier2 {
    public final int kind;
    public final KCallableImpl descriptor;

    public ReflectedTypeSupplier(KCallableImpl callable, int kind) {
        this.kind = kind;
        this.descriptor = callable;
    }

    @Override // unnamed.Supplier2
    public final Object invoke() {
        int kind = this.kind;
        KCallableImpl callable = this.descriptor;
        switch (kind) {
            case 0:
                return Collections2.extract(callable.getCallableDescriptor());
            case 1:
                return callable.computeArguments(true);
            case 2:
                // When isApplicable holds, the arguments are computed with false. Otherwise
                // computeDefault supplies the result.
                return ArraysKt2.isApplicable(callable) ? callable.computeArguments(false) : callable.computeDefault();
            case 3:
                ClassId classId = callable.getClassId();
                // The class id is resolved with INVARIANT variance. A null classifier means
                // resolution failed.
                KotlinClassifier classifier = callable.descriptor.resolver.resolve(classId, Variance.INVARIANT).classifier;
                if (classifier != null) {
                    return classifier;
                }
                // When nothing resolves, reportMissing is given the callable's name. The throw
                // null then ends the branch with a NullPointerException if that call returns.
                Preconditions.reportMissing(callable.getName());
                throw null;
            default:
                Iterable<TypeParameterNode> typeParameters = callable.getCallableDescriptor().getTypeParameters();
                ArrayList arrayList = new ArrayList(CollectionUtils2.sizeOrDefault(10, typeParameters));
                for (TypeParameterNode typeParameter : typeParameters) {
                    // Each type parameter is wrapped together with the callable and its resolver,
                    // keeping the parameters' iteration order.
                    arrayList.add(new TypeProjection3(callable, Objects.requireNonNull(typeParameter), callable.descriptor.resolver));
                }
                return arrayList;
        }
    }
}
