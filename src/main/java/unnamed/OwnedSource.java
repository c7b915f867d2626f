/*
 * Runs one of three behaviours over a SourceOwner, chosen by kind. Kind 0 turns the owner's
 * declared parameters into TypeProjection3 objects for the given scope. Kind 1 wraps each
 * supertype in a TypeWrapper. Any other kind runs DescriptorChecks.verify on the owner and returns
 * null.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Objects;

public final class OwnedSource
        implements Invokable {
    public final int kind;

    public final SourceOwner owner;

    /**
     * The three extra arguments are not stored; this constructor always produces kind 2, the
     * verify branch.
     */
    public OwnedSource(SourceOwner owner, ClassNameInfo className, AnnotatedType methodName, TypeFlags requiredArgCount) {
        this.kind = 2;
        this.owner = owner;
    }

    @Override
    public final Object invoke(Object p) {
        switch (this.kind) {
            case 0: {
                DeclarationScope containingDeclaration = (DeclarationScope) p;
                Objects.requireNonNull(containingDeclaration);
                Iterable parameters = this.owner.declaredParameters();
                Objects.requireNonNull(parameters);

                Iterable source = parameters;

                // The result lists are sized from the source collection, with 10 passed to
                // Sizes.sizeOrDefault.
                ArrayList projections = new ArrayList(Sizes.sizeOrDefault(10, parameters));
                for (Object item : source) {
                    ParameterInfo it = (ParameterInfo) item;

                    projections.add(new TypeProjection3(containingDeclaration, Objects.requireNonNull(it)));
                }
                return projections;
            }
            case 1: {
                ((DeclarationScope) p).getClass();
                Collection collection = this.owner.typeInfo().supertypes();
                Objects.requireNonNull(collection);
                Iterable iterable = (Iterable) collection;
                ArrayList list = new ArrayList(Sizes.sizeOrDefault(10, iterable));
                for (Object item : iterable) {
                    list.add(new TypeWrapper((TypeRef) item, 0));
                }
                return list;
            }
            default: {
                ((ElementRef) p).getClass();
                DescriptorChecks.verify(this.owner);
                return null;
            }
        }
    }

    public OwnedSource(SourceOwner owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }
}
