/*
 * Declaration that never changes: copyWith, intercept and applyTo return the same instance. It is
 * never suspend, resume returns null, collectInto adds nothing, and createIterator wraps it in a
 * TaggedWrapper with 29.
 */
package unnamed;

import java.util.Collection;

public final class EmptyCoroutineState extends BaseDeclaration {
    public EmptyCoroutineState(ReferenceKey owner, BaseDeclaration original, vi annotations, Location location, int i, LinkDefaults defaults) {
        super(owner, original, annotations, location, i, defaults);
    }

    @Override
    public final BaseDeclaration copyWith(ReferenceKey owner, wn3 modality, AccessLevel access) {
        // getClass serves only as a null check, so a null owner or access throws
        // NullPointerException.
        owner.getClass();
        access.getClass();
        return this;
    }

    @Override
    public final MemberDeclaration intercept(int i, vi annotations, ReferenceKey owner, TypeInfo2 typeInfo, Location location, LinkDefaults defaults) {
        owner.getClass();
        // A zero i throws NullPointerException through throw null.
        if (i == 0) {
            throw null;
        }
        annotations.getClass();
        return this;
    }

    @Override
    public final CopyableDeclaration applyTo(MethodContext context, wn3 modality, AccessLevel access) {
        copyWith(context, modality, access);
        return this;
    }

    @Override
    public final boolean isSuspend() {
        return false;
    }

    @Override
    public final Object resume(DataKey key) {
        return null;
    }

    @Override
    public final void collectInto(Collection collection) {
        collection.getClass();
    }

    @Override
    public final ElementSource createIterator() {
        return new TaggedWrapper(29, this);
    }
}
