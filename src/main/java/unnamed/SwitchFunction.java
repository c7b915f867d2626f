/*
 * Single Supplier2 that picks its work by kind. Kinds 0 and 1 resolve the owner's reference key,
 * then ask the configured loader for all values or for one value of a member at index, falling
 * back to an empty list. Any other kind looks up the type qualifier for one annotation taken from
 * a list.
 */
package unnamed;

import java.util.ArrayList;

public final class SwitchFunction implements Supplier2 {
    public final int kind;
    /**
     * Cast according to kind: a ReferenceOwner for 0 and 1, a TypeAnnotationContext otherwise.
     */
    public final Object target;
    /**
     * A MemberProto for kinds 0 and 1; otherwise an ArrayList of TargetedAnnotation that is read
     * at index.
     */
    public final Object argument;
    public final int index;

    public SwitchFunction(int index, int kind, Object target, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
        this.index = index;
    }

    @Override
    public final Object compute() {
        int kind = this.kind;
        Object empty = EmptyList.INSTANCE;
        Object result = null;
        int index = this.index;
        Object argument = this.argument;
        Object target = this.target;
        switch (kind) {
            case 0: {
                ReferenceOwner owner = (ReferenceOwner) target;
                MemberProto member = (MemberProto) argument;
                ReferenceContext referenceContext = owner.context;
                ReferenceTarget referenceTarget = owner.resolve((ReferenceKey) referenceContext.key);
                // An unresolved target leaves result null, so the empty list is returned and the
                // loader is never called.
                if (referenceTarget != null) {
                    result = CollectionUtils.toList(((DecoderConfig) referenceContext.config).loader.loadAll(referenceTarget, member, index));
                }
                return result != null ? result : empty;
            }
            case 1: {
                ReferenceOwner owner = (ReferenceOwner) target;
                MemberProto member = (MemberProto) argument;
                ReferenceContext referenceContext = owner.context;
                ReferenceTarget referenceTarget = owner.resolve((ReferenceKey) referenceContext.key);
                if (referenceTarget != null) {
                    // A null loadOne result also falls back to the empty list, so kinds 0 and 1
                    // never return null.
                    result = ((DecoderConfig) referenceContext.config).loader.loadOne(referenceTarget, member, index);
                }
                return result != null ? result : empty;
            }
            default: {
                TypeAnnotationContext context = (TypeAnnotationContext) target;
                TargetedAnnotation typeAnnotationWithTarget = (TargetedAnnotation) ((ArrayList) argument).get(index);
                boolean z = typeAnnotationWithTarget.target == null;
                TypeUseKind contextKind = context.kind;
                boolean z2 = contextKind == TypeUseKind.TYPE_PARAMETER_BOUNDS;
                // An annotation with no target, or a context for type parameter bounds, uses the
                // context's own kind; every other case is treated as TYPE_USE.
                TypeUseKind useKind = (z || z2) ? contextKind : TypeUseKind.TYPE_USE;
                QualifierMap qualifiers = typeAnnotationWithTarget.qualifiers;
                // When the annotation has no qualifier map, this returns null.
                return qualifiers != null ? (Qualifier) qualifiers.byKind.get(useKind) : result;
            }
        }
    }
}
